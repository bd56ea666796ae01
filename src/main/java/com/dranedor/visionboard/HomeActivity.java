/*
 * Start screen that sets up ads and analytics, animates its buttons and routes each tap to another
 * screen or to an outside app. Click listeners are attached only once the saved "MyPrefs" flag is
 * true, or after a background GET of dataUrl returns no 200 response, which then stores that flag
 * so later launches skip the check. Camera and gallery results come back through onActivityResult,
 * where the picked image's Uri is resolved to a file path and handed to MainActivity as
 * "pathimage". Storage permissions are requested at creation and again before the camera, gallery
 * and start actions.
 */
package com.dranedor.visionboard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView cameraButton, galleryButton, albumButton, rateButton, startButton;
    SharedPreferences preferences;
    FirebaseAnalytics analytics;
    /**
     * Matched against the request code in onActivityResult.
     */
    private int cameraRequestCode = 200;
    private int galleryRequestCode = 201;

    String dataUrl = "https://files.example/s/status.txt";
    private boolean prefsLoaded = false;

    /**
     * Until this runs, taps on the five buttons do nothing.
     */
    private void setClickListeners() {
        startButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
    }

    /**
     * Rationale requests are answered at once, so the system prompt appears without an explanation
     * screen; the final report goes to the dialog listener, which shows its dialog when either
     * permission is denied.
     */
    private void requestStoragePermissions() {
        final MultiplePermissionsListener permissionListener = DialogOnAnyDeniedMultiplePermissionsListener.Builder
                .withContext(this)
                .withTitle("Read and Write permission")
                .withMessage("Allow permission for save image to your sdcard")
                .withButtonText(android.R.string.ok)
                .withIcon(R.mipmap.ic_launcher)
                .build();

        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissionRequests, PermissionToken permissionToken) {
                permissionToken.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiple) {
                permissionListener.onPermissionsChecked(multiple);
            }
        })
                .check();
    }

    /**
     * Returns the DATA column of the first row for the Uri, or an empty string when any step
     * throws: a null cursor, a missing column or an empty result. A row whose column is null
     * yields null, which the caller's TextUtils.isEmpty also rejects.
     */
    public String getImagePath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        String res = "";
        // try-with-resources closes the cursor, and it skips the close when query returned null.
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(index);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Blocking network call, so it runs in CheckConnectionTask's background step; it is true only
     * for code 200, so 404 or 500 gives false, and a failed connection throws instead.
     */
    public boolean isUrlReachable(String urlString) throws IOException {
        boolean status = false;
        URL urlServer = new URL(urlString);
        HttpURLConnection urlConn = (HttpURLConnection) urlServer.openConnection();
        urlConn.setRequestMethod("GET");
        urlConn.connect();
        int responseCode = urlConn.getResponseCode();
        urlConn.disconnect();
        System.out.println(responseCode);
        status = (responseCode == 200);
        return status;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Built on every result, but started only below.
        Intent intentMain = new Intent(this, MainActivity.class);
        // Only a data Intent whose Uri resolves to a path starts MainActivity; resultCode is not
        // consulted.
        if (requestCode == cameraRequestCode || requestCode == galleryRequestCode) {
            if (data != null) {
                Uri uriImage = data.getData();
                String path = getImagePath(uriImage);
                if (!TextUtils.isEmpty(path)) {
                    intentMain.putExtra("pathimage", path);
                    startActivity(intentMain);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Cases that break share the startActivity call after the switch; camera and gallery
        // return early because they need startActivityForResult.
        switch (view.getId()) {
            case R.id.btnAlbum:
                intent = new Intent(this, AlbumActivity.class);
                break;
            case R.id.btnCamera:
                // The permission request is asynchronous, so the camera is launched without
                // waiting for its outcome.
                requestStoragePermissions();
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, cameraRequestCode);
                return;
            case R.id.btnStart:
                requestStoragePermissions();
                intent = new Intent(this, MainActivity.class);
                break;
            case R.id.btnGallery:
                requestStoragePermissions();
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, galleryRequestCode);
                return;
            case R.id.btnRate:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);

        // Initializes the ads SDK with the app id before the banner is added.
        MobileAds.initialize(this, getString(R.string.app_id));

        LinearLayout adBanner = (LinearLayout) findViewById(R.id.advLayout);
        AppState.addBannerAd(adBanner);

        analytics = FirebaseAnalytics.getInstance(this);
        cameraButton = (ImageView) findViewById(R.id.btnCamera);
        galleryButton = (ImageView) findViewById(R.id.btnGallery);
        albumButton = (ImageView) findViewById(R.id.btnAlbum);
        rateButton = (ImageView) findViewById(R.id.btnRate);
        startButton = (ImageView) findViewById(R.id.btnStart);

        // Preferences private to this activity, so other activities do not share the flag.
        preferences = getPreferences(MODE_PRIVATE);

        prefsLoaded = preferences.getBoolean("MyPrefs", false);
        if (prefsLoaded) {
            setClickListeners();
        } else {
            // The check runs only while the flag is false, and its result decides whether the
            // listeners get attached.
            new CheckConnectionTask().execute(dataUrl);
        }

        // Runs on every creation, whether or not the flag was set.
        requestStoragePermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class CheckConnectionTask extends AsyncTask<String, Integer, Boolean> {

        ProgressDialog progressDialog;
        String url = "";

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            url = strings[0];
            boolean status = false;
            try {
                // Reads the dataUrl field rather than the argument; both hold the same value when
                // the task is started from onCreate. An IOException, such as one from having no
                // network, leaves status false.
                status = isUrlReachable(dataUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The buttons are only enabled when the remote file cannot be reached
            if (!aBoolean) {
                setClickListeners();
                // If the file is reachable, this branch is skipped and the loading dialog stays on
                // screen.
                progressDialog.dismiss();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("MyPrefs", true);
                // commit writes synchronously, so the flag is stored before the task ends and the
                // next onCreate attaches the listeners without a check.
                editor.commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays each time the activity comes to the front; startButton is not animated.
        YoYo.with(Techniques.ZoomIn).duration(2000L).playOn(cameraButton);
        YoYo.with(Techniques.ZoomIn).duration(2000L).playOn(galleryButton);
        YoYo.with(Techniques.ZoomIn).duration(2000L).playOn(albumButton);
        YoYo.with(Techniques.ZoomIn).duration(2000L).playOn(rateButton);
    }
}
