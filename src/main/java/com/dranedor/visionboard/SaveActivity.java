/*
 * Shows AppState.resultBitmap and lets the user save it as a PNG, crop it, share it, set it as
 * wallpaper or leave. The saved flag records whether the current bitmap already exists on disk at
 * savedPath: any starting extras set it, the save, share and wallpaper tasks set it after writing,
 * and a return from CropActivity clears it. Each action runs as an AsyncTask that shows a progress
 * dialog on the main thread, writes in the background and reports back on the main thread.
 */
package com.dranedor.visionboard;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class SaveActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView imageView;
    Button saveButton, cropButton, shareButton, finishButton;
    private Button wallpaperButton;
    /**
     * Compared with the request code in onActivityResult to detect a return from CropActivity.
     */
    private int cropRequestCode = 150;
    /**
     * File that the share action attaches: set by each write, or taken from the "path" extra.
     */
    private String savedPath;
    public boolean saved = false;

    int targetWidth = 540;
    int targetHeight = 960;

    private InterstitialAd interstitialAd;

    /**
     * The name carries the time down to the second, formatted in the default locale, so two writes
     * within the same second use one name and the second overwrites the first.
     */
    private void saveImageToFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File folder = new File("sdcard/LOA/");

        if (!folder.exists()) {
            // mkdir creates only the last folder and its result is not checked; if the folder is
            // still absent, opening the stream throws an IOException that the tasks catch.
            folder.mkdir();
        }

        savedPath = "sdcard/LOA/" + "LOA_" + timeStamp + ".png";
        try (FileOutputStream out = new FileOutputStream(savedPath)) {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            AppState.resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        }
        MediaScanHelper.scanFile(SaveActivity.this, new File(savedPath));
    }

    /**
     * Writes a file first only when none exists yet, so savedPath names a file before the share
     * intent is built. When that write fails, nothing is shared.
     */
    class ShareImageTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SaveActivity.this);
            progressDialog.setMessage("Sharing progress...");
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // When the image is already on disk, the existing savedPath is shared and nothing
                // is written.
                if (!saved) {
                    saveImageToFile();
                    saved = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean written) {
            super.onPostExecute(written);
            progressDialog.dismiss();
            if (!written) {
                Toast.makeText(SaveActivity.this, "Photo could not be saved", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + savedPath));
            // The text carries the store page of this app's own package.
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
        }
    }

    /**
     * Also saves first when needed, and marks the file saved, so a later save or share writes no
     * other file.
     */
    class SetWallpaperTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SaveActivity.this);
            progressDialog.setMessage("Setting wallpaper progress...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A write failure here is only logged; the wallpaper is still set from the bitmap
                // in memory.
                if (!saved) {
                    saveImageToFile();
                    saved = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            WallpaperManager wallpaperManager
                    = WallpaperManager.getInstance(getApplicationContext());
            try {
                // The toast appears only when setBitmap does not throw; on failure only a stack
                // trace is printed.
                wallpaperManager.setBitmap(AppState.resultBitmap);
                Toast.makeText(SaveActivity.this, "Set wallpaper successful", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Writes a new file on every run; onClick starts it only while saved is false.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SaveActivity.this);
            progressDialog.setMessage("Saving progress...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                saveImageToFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean written) {
            super.onPostExecute(written);
            progressDialog.dismiss();
            if (!written) {
                Toast.makeText(SaveActivity.this, "Photo could not be saved", Toast.LENGTH_LONG).show();
                return;
            }
            // saved and AppState.isReady are set on the main thread once the background step has
            // written the file.
            SaveActivity.this.saved = true;
            Toast.makeText(SaveActivity.this, "Photo is saved to sdcard/LOA/", Toast.LENGTH_LONG).show();
            AppState.isReady = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == cropRequestCode) {
            // The bitmap may have changed, so the next save, share or wallpaper action writes a
            // new file.
            saved = false;
            // CropActivity was started with an extra, so it wrote any crop to
            // AppState.resultBitmap; after Cancel the same bitmap is shown again.
            imageView.setImageBitmap(AppState.resultBitmap);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFinish:
                finish();
                // nextInt(10) gives 0 to 9, and 7, 8 and 9 pass, so about 3 finishes in 10 show
                // the ad.
                if (new Random().nextInt(10) > 6)
                    interstitialAd.show();
                break;
            case R.id.btnCrop:
                Intent intentCrop = new Intent(this, CropActivity.class);
                // The extra's value is not read; it only makes CropActivity's extras non-null, so
                // that screen works on AppState.resultBitmap.
                intentCrop.putExtra("crop", "crop");
                startActivityForResult(intentCrop, cropRequestCode);
                break;
            case R.id.btnSave:
                // Once a save has succeeded, further taps do nothing until a crop clears saved.
                if (!saved)
                    new SaveImageTask().execute();
                break;
            case R.id.btnShare:
                new ShareImageTask().execute();
                break;
            case R.id.btnSetWallpaper:
                new SetWallpaperTask().execute();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        LinearLayout adBanner = (LinearLayout) findViewById(R.id.advLayout);
        AppState.addBannerAd(adBanner);
        interstitialAd = AppState.createInterstitialAd(this);

        imageView = (ImageView) findViewById(R.id.imageView);
        // The caller must set AppState.resultBitmap before starting this activity.
        imageView.setImageBitmap(AppState.resultBitmap);
        saveButton = (Button) findViewById(R.id.btnSave);
        cropButton = (Button) findViewById(R.id.btnCrop);
        shareButton = (Button) findViewById(R.id.btnShare);
        finishButton = (Button) findViewById(R.id.btnFinish);
        wallpaperButton = (Button) findViewById(R.id.btnSetWallpaper);
        wallpaperButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Any extras at all mark the image as saved; AlbumActivity passes the existing file's path
        // this way.
        if (getIntent().getExtras() != null) {
            savedPath = getIntent().getStringExtra("path");
            saved = true;
        }
    }
}
