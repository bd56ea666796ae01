/*
 * Shows the image files found in the LOA folder on external storage as a two-column grid. onCreate
 * fills imagePaths once and then attaches the adapter, which reads that same list for its count,
 * its thumbnails and both click handlers. Tapping a thumbnail decodes the file into
 * AppState.resultBitmap and opens SaveActivity with the file's path, at times showing an
 * interstitial ad first. The delete icon asks for confirmation and deletes the file, and only a
 * successful delete removes the entry from the list and the grid.
 */
package com.dranedor.visionboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AlbumActivity extends AppCompatActivity {

    /**
     * Absolute paths of the listed files, in listing order; adapter positions are indexes into
     * this list, so it changes only together with an adapter notification.
     */
    private List<String> imagePaths = new ArrayList<>();
    private RecyclerView recyclerView;
    private AlbumAdapter adapter = new AlbumAdapter();

    private InterstitialAd interstitialAd;

    private File[] imageFiles;

    /**
     * Appends without clearing, so a second call would list every file twice. A missing folder, a
     * path that is not a directory, or a folder that cannot be listed leaves the list empty. The
     * order is whatever listFiles returns.
     */
    public void loadImagePaths() {
        File file = new File(Environment.getExternalStorageDirectory(), "LOA");
        if (file.isDirectory()) {
            imageFiles = file.listFiles();
            // listFiles returns null when the folder cannot be read, and the loop condition treats
            // that as no files.
            for (int i = 0; imageFiles != null && i < imageFiles.length; i++) {
                imagePaths.add(imageFiles[i].getAbsolutePath());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        LinearLayout adBanner = (LinearLayout) findViewById(R.id.advLayout);
        AppState.addBannerAd(adBanner);
        // Kept in a field so the thumbnail click handler can show it later.
        interstitialAd = AppState.createInterstitialAd(this);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // Runs before the adapter is attached, so the first layout already sees every path; each
        // new activity instance starts with an empty list, so this single call adds no duplicates.
        loadImagePaths();

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The grid's own size does not depend on how many items it holds.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Inner class, so it reads this activity's imagePaths and interstitialAd directly.
     */
    class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(AlbumViewHolder holder, int position) {
            bindPhoto(holder, position);
        }

        @Override
        public int getItemCount() {
            // An empty or unreadable folder gives zero items and an empty grid.
            return imagePaths.size();
        }

        public AlbumViewHolder inflateItemView(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the view itself; parent only
            // supplies the layout parameters.
            View photoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item, parent, false);
            return new AlbumViewHolder(photoView);
        }

        /**
         * Both listeners capture position as it is at bind time, and they are replaced whenever
         * the holder is bound again.
         */
        public void bindPhoto(AlbumViewHolder holder, final int position) {
            Ion.with(holder.imageView).load(imagePaths.get(position));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // nextInt(10) gives 0 to 9, and only 8 and 9 pass, so about 2 taps in 10 try
                    // the ad, and only if it has finished loading; the detail screen opens either
                    // way.
                    if (new Random().nextInt(10) > 7) {
                        if (interstitialAd.isLoaded())
                            interstitialAd.show();
                    }
                    // SaveActivity shows AppState.resultBitmap, so it is set before that activity
                    // starts; decodeFile yields null for a file it cannot decode.
                    AppState.resultBitmap = BitmapFactory.decodeFile(imagePaths.get(position));
                    Intent intentImageDetail = new Intent(AlbumActivity.this, SaveActivity.class);
                    // Any extras make SaveActivity treat the image as already saved at this path.
                    intentImageDetail.putExtra("path", imagePaths.get(position));
                    startActivity(intentImageDetail);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(AlbumActivity.this);
                    alertDialog.setTitle("Delete Photo");
                    alertDialog.setMessage("Are your sure delete this Photo ?");
                    alertDialog.setIcon(R.mipmap.ic_launcher);
                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File imageFile = new File(imagePaths.get(position));
                            // On failure the list and the grid stay unchanged.
                            if (!imageFile.delete()) {
                                Toast.makeText(AlbumActivity.this, "Delete file failed", Toast.LENGTH_LONG).show();
                                return;
                            }
                            MediaScanHelper.scanFile(AlbumActivity.this, imageFile);
                            // Removed from the list before the notifications, so getItemCount
                            // already matches the new data.
                            imagePaths.remove(position);
                            notifyItemRemoved(position);
                            // Rebinds every visible item, so each click listener captures its
                            // item's current index again after the shift.
                            notifyDataSetChanged();
                            Toast.makeText(AlbumActivity.this, "Delete file success", Toast.LENGTH_LONG).show();
                        }
                    });
                    // No listener is given, so Cancel only closes the dialog.
                    alertDialog.setNegativeButton("Cancel", null);
                    alertDialog.create().show();
                }
            });
        }

        class AlbumViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView, deleteButton;

            public AlbumViewHolder(View itemView) {
                super(itemView);
                this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
                this.deleteButton = (ImageView) itemView.findViewById(R.id.btnDelete);
            }
        }
    }


}
