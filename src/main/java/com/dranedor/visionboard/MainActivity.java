/*
 * Runs the main editing screen: the user stacks photo, sticker and text layers inside a root
 * RelativeLayout, edits the current photo layer, and captures the whole layout as the picture to
 * save. Clicks go through one onClick switch, and photos from the camera, gallery or crop screen
 * come back through onActivityResult, while AppState static fields carry bitmaps and flags between
 * this screen, CropActivity and SaveActivity. sourceBitmap holds the current photo after rotate,
 * flip or crop, and EffectTask filters it off the UI thread into resultBitmap, so effects never
 * stack. Frame buttons fill frameImages from an asset folder, and ThumbnailAdapter shows those
 * files and sends a tapped one to the background or to a new sticker layer.
 */
package com.dranedor.visionboard;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, LayerListener {
    private static final String TAG = "MainActivity";
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    RecyclerView recyclerView;
    /**
     * Created with the activity, but it only has items after a frame button fills frameImages and
     * calls notifyDataSetChanged.
     */
    ThumbnailAdapter thumbnailAdapter = new ThumbnailAdapter();
    /**
     * The layer that rotate, flip, crop, fix-position and every effect act on; it is set by
     * addPhotoLayer and by layers that report a selection through setSelectedLayer.
     */
    StickerView currentLayer;
    /**
     * sourceBitmap is the unfiltered base photo that rotate, flip and crop replace; resultBitmap
     * only receives filter output, so picking a new effect always starts again from sourceBitmap.
     */
    private Bitmap sourceBitmap, resultBitmap;
    private ImageView contentPhoto;
    RelativeLayout photoPanel;
    ImageButton btnPhoto;
    private ImageButton btnGuide;
    // PHOTO
    ImageView btnCamera, btnGallery, btnCrop, btnHflip, btnVflip, btnRotate, btnFixPos;
    // EDITOR
    ImageButton btnMixBlue, btnMixGreen, btnMixRed, btnEdge, btnGreyscale, btnSharpen, btnOriginal, btnGlow;
    ImageButton btnFrame1, btnFrame2, btnFrame3, btnFrame4, btnFrame5, btnFrame6, btnFrame7, btnFrame8;
    ImageButton btnSave, btnHide, btnAddText;
    /**
     * Starts as the Original button's id, so highlightButton always has a previous button to
     * reset.
     */
    private int selectedButtonId;
    RelativeLayout rootLayout;
    ImageView contentImage;
    /**
     * Request codes 100, 101, 102 and 150 tell onActivityResult which screen returned; each must
     * stay distinct.
     */
    private int requestCamera = 100;
    private int requestGallery = 101;
    private int screenWidth, screenHeight;
    /**
     * Fixed canvas size used for new photo layers and as the decode target for photos, independent
     * of the real screen size.
     */
    int canvasWidth = 540;
    int canvasHeight = 960;
    private int requestCrop = 102;
    /**
     * Holds both photo layers and sticker layers, so Save can hide the controls of every one of
     * them before the capture.
     */
    private List<StickerView> photoLayers = new ArrayList<>();
    /**
     * Text layers are kept so Save can commit each one before the layout is captured.
     */
    private List<ItemEditor> textLayers = new ArrayList<>();

    /**
     * Returns the largest power of two that still leaves both halved dimensions above the
     * requested size. Example: a 4000x3000 photo with reqWidth 960 and reqHeight 540 gives halves
     * 2000 and 1500; at 2 they are 1000 and 750, both still larger, so it doubles to 4, where 375
     * is not above 540, and the result is 4 (a 1000x750 decode).
     */
    static public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            // The empty loop body is deliberate: all the work is in the condition and the doubling
            // step, and the loop stops as soon as either halved side would drop to or below its
            // target.
            for (int halfWidth = width / 2; halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth; inSampleSize *= 2) {
            }
        }

        return inSampleSize;
    }

    /**
     * Each call rotates by the given angle around the origin and builds a new filtered bitmap of
     * the rotated size; a null source yields null without touching the matrix result.
     */
    static public Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return source != null ? Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true) : null;
    }

    /**
     * Decodes a file in two passes so that a large photo is never fully loaded into memory.
     */
    static public Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image bounds into options.outWidth and outHeight; it returns
        // no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Second pass must turn bounds-only mode off again, otherwise no bitmap would be produced;
        // it may still return null if the file cannot be decoded.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    private int requestFrame = 150;
    private List<String> frameImages = new ArrayList<>();

    /**
     * Maps FRAME1 to FRAME7 to folders 1 to 7; any other id, including FRAME8, falls through to
     * folder 8. Entries are appended, so callers clear the list first to avoid mixing two frame
     * sets.
     */
    private void loadFrameImages(String frameId) throws IOException {
        String path = "1";
        if (frameId.equals("FRAME1")) {
            path = "1";
        } else if (frameId.equals("FRAME2")) {
            path = "2";
        } else if (frameId.equals("FRAME3")) {
            path = "3";
        } else if (frameId.equals("FRAME4")) {
            path = "4";
        } else if (frameId.equals("FRAME5")) {
            path = "5";
        } else if (frameId.equals("FRAME6")) {
            path = "6";
        } else if (frameId.equals("FRAME7")) {
            path = "7";
        } else {
            path = "8";
        }

        // Listing the assets can throw IOException, which is passed to the caller's catch block.
        String listFiles[] = getAssets().list("magazine/" + path);
        for (int i = 0; i < listFiles.length; ++i) {
            frameImages.add(path + "/" + listFiles[i]);
        }
    }

    /**
     * Needs selectedButtonId to name a view in this layout, which initViews guarantees by seeding
     * it before any effect can run.
     */
    private void highlightButton(int buttonId) {
        findViewById(selectedButtonId).setBackgroundResource(R.drawable.custom_button_transparent);
        findViewById(buttonId).setBackgroundResource(R.drawable.custom_button);
        this.selectedButtonId = buttonId;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(thumbnailAdapter);

        // Any message posted to this shared handler hides the photo panel and the thumbnail strip;
        // returning false lets the Handler's own handleMessage run afterwards as well.
        AppState.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                photoPanel.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                return false;
            }
        });
        contentPhoto = (ImageView) findViewById(R.id.content_photo);
        // Touching the background closes both panels; returning false leaves the touch unconsumed
        // so the view can still handle it.
        contentPhoto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                photoPanel.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                return false;
            }
        });
        btnSave = (ImageButton) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        btnFrame1 = (ImageButton) findViewById(R.id.btnframe1);
        btnFrame1.setOnClickListener(this);
        btnFrame2 = (ImageButton) findViewById(R.id.btnframe2);
        btnFrame2.setOnClickListener(this);
        btnFrame3 = (ImageButton) findViewById(R.id.btnframe3);
        btnFrame3.setOnClickListener(this);
        btnFrame4 = (ImageButton) findViewById(R.id.btnframe4);
        btnFrame4.setOnClickListener(this);
        btnFrame5 = (ImageButton) findViewById(R.id.btnframe5);
        btnFrame5.setOnClickListener(this);
        btnFrame6 = (ImageButton) findViewById(R.id.btnframe6);
        btnFrame6.setOnClickListener(this);
        btnFrame7 = (ImageButton) findViewById(R.id.btnframe7);
        btnFrame7.setOnClickListener(this);
        btnFrame8 = (ImageButton) findViewById(R.id.btnframe8);
        btnFrame8.setOnClickListener(this);
        btnGuide = (ImageButton) findViewById(R.id.btnGuide);
        btnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GuideFragment().show(getSupportFragmentManager(), "Guide");
            }
        });
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        contentImage = (ImageView) findViewById(R.id.content_photo);
        btnCamera = (ImageView) findViewById(R.id.btnCamera);
        btnGallery = (ImageView) findViewById(R.id.btnGallery);
        btnCrop = (ImageView) findViewById(R.id.btnCrop);
        btnHflip = (ImageView) findViewById(R.id.btnHflip);
        btnVflip = (ImageView) findViewById(R.id.btnVflip);
        btnRotate = (ImageView) findViewById(R.id.btnRotate);
        btnRotate.setOnClickListener(this);
        btnPhoto = (ImageButton) findViewById(R.id.btnPhoto);
        btnPhoto.setOnClickListener(this);
        photoPanel = (RelativeLayout) findViewById(R.id.relativeLayoutPhoto);
        btnCamera.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        btnCrop.setOnClickListener(this);
        btnHflip.setOnClickListener(this);
        btnVflip.setOnClickListener(this);
        btnMixBlue = (ImageButton) findViewById(R.id.editor_btnChannelMixBlue);
        btnMixBlue.setOnClickListener(this);
        btnMixGreen = (ImageButton) findViewById(R.id.editor_btnChannelMixGreen);
        btnMixGreen.setOnClickListener(this);
        btnMixRed = (ImageButton) findViewById(R.id.editor_btnChannelMixRed);
        btnMixRed.setOnClickListener(this);
        btnEdge = (ImageButton) findViewById(R.id.editor_btnEdge);
        btnEdge.setOnClickListener(this);
        btnGreyscale = (ImageButton) findViewById(R.id.editor_btnGreyscale);
        btnGreyscale.setOnClickListener(this);
        btnSharpen = (ImageButton) findViewById(R.id.editor_btnSharpen);
        btnSharpen.setOnClickListener(this);
        btnOriginal = (ImageButton) findViewById(R.id.editor_btnOriginal);
        btnOriginal.setOnClickListener(this);
        btnGlow = (ImageButton) findViewById(R.id.editor_btnGlow);
        btnGlow.setOnClickListener(this);
        // Seeds the highlight so the first effect click clears the Original button's background.
        selectedButtonId = btnOriginal.getId();
        btnHide = (ImageButton) findViewById(R.id.ibhide);
        btnHide.setOnClickListener(this);
        btnAddText = (ImageButton) findViewById(R.id.btnAddText);
        btnAddText.setOnClickListener(this);
        btnFixPos = (ImageView) findViewById(R.id.btnfixpos);
        btnFixPos.setOnClickListener(this);
        // When another screen started this one with extras, the photo at "pathimage" becomes the
        // first layer right away.
        if (getIntent().getExtras() != null) {
            addPhotoLayer(getIntent().getStringExtra("pathimage"));
        }
    }

    /**
     * Does nothing if the panel is not currently shown, so repeated calls do not restart the
     * animation.
     */
    private void hidePhotoPanel() {
        if (photoPanel.isShown()) {
            YoYo.with(Techniques.SlideOutLeft).duration(2000L).playOn(photoPanel);
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    photoPanel.setVisibility(View.INVISIBLE);
                }
            };
            // The delay equals the 2000 ms slide-out duration, so the panel turns invisible only
            // after the animation has ended.
            handler.postDelayed(runnable, 2000L);
        }
    }

    /**
     * Resolves a content Uri to a file path by reading the DATA column of the first row;
     * try-with-resources closes the cursor.
     */
    public String getPathFromUri(Uri contentUri) {
        String[] proj = new String[]{MediaStore.Images.Media.DATA};

        try (Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Replaces the background image rather than adding a layer, and closes the thumbnail strip.
     */
    public void showBitmap(Bitmap bitmap) {
        contentPhoto.setImageBitmap(bitmap);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Called by layers that were given this activity as their LayerListener; the chosen layer
     * becomes the target of the photo tools.
     */
    @Override
    public void setSelectedLayer(StickerView selectedLayer) {
        currentLayer = selectedLayer;
    }

    @Override
    public void onTextLayerSelected(ItemEditor item) {
        // Text items keep their own menu; the photo tools act on photo layers only.
    }

    /**
     * currentLayer is reassigned before decoding; the layer is added to the layout and the list,
     * and wired to this listener, only when the decode produced a bitmap.
     */
    public void addPhotoLayer(String path) {
        Log.d(TAG, path);
        currentLayer = new StickerView(this, canvasHeight, canvasWidth, rootLayout, true);
        // Decodes with reqWidth 960 and reqHeight 540 from the canvas fields, so samples are
        // chosen against those two values.
        Bitmap bmp = decodeSampledBitmap(path, canvasHeight, canvasWidth);
        if (bmp != null) {
            currentLayer.setImageBitmap(bmp);
            rootLayout.addView(currentLayer);
            photoLayers.add(currentLayer);
            // The new photo becomes the base for later rotate, flip, crop and effects.
            sourceBitmap = bmp;
            currentLayer.setLayerListener(this);
            rootLayout.invalidate();
            // Keeps the photo panel drawn above the newly added layer.
            photoPanel.bringToFront();
        }

    }

    /**
     * Stickers get their own bitmap size, are offset by one eighth of the screen (1080x1920 gives
     * an offset of 135 across and 240 down, using integer division), and leave currentLayer
     * unchanged with no listener registered here.
     */
    public void addStickerLayer(Bitmap bitmap) {
        if (bitmap != null) {
            StickerView v = new StickerView(this, bitmap.getWidth(), bitmap.getHeight(), rootLayout, false);
            v.setImageBitmap(bitmap);
            v.setTranslationY(screenHeight / 8);
            v.setTranslationX(screenWidth / 8);
            photoLayers.add(v);
            rootLayout.addView(v);
        }

    }

    /**
     * Camera and gallery results add a new photo layer, crop results replace the current layer's
     * bitmap, and frame results add a sticker; several branches are checked independently rather
     * than as else-if.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is required because the picked image's Uri comes from it; a cancelled pick with no
        // data adds nothing.
        if (data != null && (requestCode == requestCamera || requestCode == requestGallery)) {
            Uri uri = data.getData();
            String path = getPathFromUri(uri);
            addPhotoLayer(path);
        }

        // The crop screen hands its result back through AppState.cachedBitmap, which also becomes
        // the new base photo.
        if (requestCode == requestCrop) {
            currentLayer.setImageBitmap(AppState.cachedBitmap);
            currentLayer.invalidate();
            rootLayout.invalidate();
            sourceBitmap = AppState.cachedBitmap;
        }

        if (requestCode == requestFrame && data != null) {
            // The bitmap is fetched from BitmapCache by the "imageid" extra, with 0 when the extra
            // is absent; addStickerLayer ignores a null result.
            Bitmap b = BitmapCache.takeBitmap(data.getIntExtra("imageid", 0));
            addStickerLayer(b);
        }

    }

    /**
     * With unsaved work (AppState.isReady false) the user must confirm before leaving; either way
     * an interstitial ad may follow.
     */
    @Override
    public void onBackPressed() {
        if (!AppState.isReady) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name).setMessage("Photo not saved. Are your sure quit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    Random rand = new Random();
                    // nextInt(10) gives 0 to 9 and only 7, 8 and 9 pass, so the ad shows on about
                    // 3 exits in 10.
                    int n = rand.nextInt(10);
                    if (n > 6) {
                        interstitialAd.show();
                    }

                }
            }).setNegativeButton("No", null).create().show();
        } else {
            super.onBackPressed();
            Random rand = new Random();
            int n = rand.nextInt(10);
            if (n > 6) {
                this.interstitialAd.show();
            }
        }

    }

    /**
     * Effect buttons start an EffectTask before the switch; their ids have no case below, so
     * nothing else happens for them.
     */
    @Override
    public void onClick(View v) {
        // Effects run only once a base photo exists; otherwise the click has no effect at all.
        if (sourceBitmap != null && (v == btnMixBlue || v == btnMixGreen || v == btnGreyscale || v == btnMixRed || v == btnEdge || v == btnOriginal || v == btnSharpen || v == btnGlow)) {
            new EffectTask().execute(v);
        }

        Intent intent;
        switch (v.getId()) {
            case R.id.ibhide:
                hidePhotoPanel();
                return;
            case R.id.btnSave:
                // Controls are hidden and text committed before the cache is taken, so the
                // captured picture reflects that final state.
                for (StickerView sticker : photoLayers) {
                    sticker.hideControls();
                }

                for (ItemEditor itemEditor : textLayers) {
                    itemEditor.commit();
                }

                photoPanel.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);

                // the whole canvas is captured as the picture to save
                rootLayout.setDrawingCacheEnabled(true);

                // The drawing cache of the root layout is the saved picture, handed to
                // SaveActivity through AppState.
                AppState.resultBitmap = rootLayout.getDrawingCache();

                startActivity(new Intent(this, SaveActivity.class));
                break;
            case R.id.btnframe1:
                // Marking the work unsaved makes the back button ask for confirmation; frame 1 is
                // tagged BG so a tapped thumbnail replaces the background instead of adding a
                // sticker.
                AppState.isReady = false;
                AppState.photoTag = "BG";

                try {
                    // Cleared first because loadFrameImages appends; if listing fails, the strip
                    // stays hidden with the list already emptied.
                    frameImages.clear();
                    loadFrameImages("FRAME1");
                    thumbnailAdapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                    hidePhotoPanel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnframe2:
                // Frames 2 to 8 are tagged PHOTO, so a tapped thumbnail becomes a sticker layer.
                AppState.photoTag = "PHOTO";
                AppState.isReady = false;

                try {
                    frameImages.clear();
                    loadFrameImages("FRAME2");
                    thumbnailAdapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                    hidePhotoPanel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnframe3:
                AppState.photoTag = "PHOTO";
                AppState.isReady = false;

                try {
                    frameImages.clear();
                    loadFrameImages("FRAME3");
                    thumbnailAdapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnframe4:
                AppState.photoTag = "PHOTO";
                AppState.isReady = false;

                try {
                    frameImages.clear();
                    loadFrameImages("FRAME4");
                    thumbnailAdapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                    hidePhotoPanel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnframe5:
                AppState.photoTag = "PHOTO";
                AppState.isReady = false;

                try {
                    frameImages.clear();
                    loadFrameImages("FRAME5");
                    thumbnailAdapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                    hidePhotoPanel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnframe6:
                AppState.photoTag = "PHOTO";
                AppState.isReady = false;

                try {
                    frameImages.clear();
                    loadFrameImages("FRAME6");
                    thumbnailAdapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                    hidePhotoPanel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnframe7:
                AppState.photoTag = "PHOTO";
                AppState.isReady = false;

                try {
                    frameImages.clear();
                    loadFrameImages("FRAME7");
                    thumbnailAdapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                    hidePhotoPanel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnframe8:
                AppState.photoTag = "PHOTO";
                AppState.isReady = false;

                try {
                    frameImages.clear();
                    loadFrameImages("FRAME8");
                    thumbnailAdapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                    hidePhotoPanel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // Toggles the photo panel; showing it brings it to the front and slides it in over
            // 2000 ms.
            case R.id.btnPhoto:
                AppState.isReady = false;
                if (photoPanel.isShown()) {
                    hidePhotoPanel();
                } else {
                    photoPanel.setVisibility(View.VISIBLE);
                    photoPanel.bringToFront();
                    YoYo.with(Techniques.SlideInRight).duration(2000L).playOn(photoPanel);
                }
                break;
            case R.id.btnCamera:
                AppState.isReady = false;
                // The capture result is read back from data.getData() in onActivityResult under
                // requestCamera.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                this.startActivityForResult(intent, this.requestCamera);
                break;
            case R.id.btnGallery:
                AppState.isReady = false;
                // Picks from the shared external image store; the returned Uri is turned into a
                // file path by getPathFromUri.
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                this.startActivityForResult(intent, this.requestGallery);
                break;
            case R.id.btnRotate:
                if (sourceBitmap != null) {
                    // Each press turns the base photo a further 90 degrees, so four presses give
                    // the original orientation; the rotated bitmap replaces sourceBitmap, so later
                    // effects use it.
                    sourceBitmap = rotateBitmap(sourceBitmap, 90.0F);
                    currentLayer.setImageBitmap(sourceBitmap);
                    currentLayer.invalidate();
                    rootLayout.invalidate();
                    break;
                }
                break;
            case R.id.btnHflip:
                if (sourceBitmap != null) {
                    // Flips replace sourceBitmap just like rotation, so an effect applied later
                    // works on the flipped photo.
                    sourceBitmap = ImageFlipper.flip(sourceBitmap, 2);
                    currentLayer.setImageBitmap(sourceBitmap);
                    currentLayer.invalidate();
                    rootLayout.invalidate();
                }
                break;
            case R.id.btnVflip:
                if (sourceBitmap != null) {
                    sourceBitmap = ImageFlipper.flip(sourceBitmap, 1);
                    currentLayer.setImageBitmap(sourceBitmap);
                    currentLayer.invalidate();
                    rootLayout.invalidate();
                }
                break;
            case R.id.btnCrop:
                // Cropping needs a target layer; without one the click is ignored.
                if (this.currentLayer == null) {
                    return;
                }

                currentLayer.setDrawingCacheEnabled(true);
                // The layer's bitmap is handed to CropActivity through AppState.cachedBitmap and
                // read back from the same field when the crop result arrives.
                AppState.cachedBitmap = currentLayer.getBitmap();
                sourceBitmap = AppState.cachedBitmap;
                intent = new Intent(this, CropActivity.class);
                this.startActivityForResult(intent, this.requestCrop);
                break;
            case R.id.btnAddText:
                AppState.isReady = false;
                hidePhotoPanel();
                // Each text item is added to the layout and to textLayers, so Save later commits
                // it.
                ItemEditor textItem = new ItemEditor(this, rootLayout);
                rootLayout.addView(textItem);
                textLayers.add(textItem);
                break;
            case R.id.btnfixpos:
                if (currentLayer != null) {
                    // Only the current layer is pinned; other layers keep their own drag state.
                    currentLayer.disableDrag();
                    Toast.makeText(this, "Photo is fixed position", Toast.LENGTH_LONG).show();
                }
        }

    }

    /**
     * Window features are requested before setContentView, as Android requires, and views are
     * bound before the ads and screen metrics are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_main);
        this.initViews();
        LinearLayout adcontainer = (LinearLayout) findViewById(R.id.advLayout);
        AppState.addBannerAd(adcontainer);
        interstitialAd = AppState.createInterstitialAd(this);
        // Screen size is read after initViews, so a photo added there from the intent does not
        // depend on it; addStickerLayer uses it later for the sticker offset.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows a progress dialog on the UI thread, filters sourceBitmap on a worker thread, then puts
     * the result on currentLayer back on the UI thread.
     */
    private class EffectTask extends AsyncTask<View, Void, Void> {
        private ProgressDialog progressDialog;

        private EffectTask() {
        }

        /**
         * Runs on the worker thread, so the highlight and every toast are posted with
         * runOnUiThread; the filter output is kept in the activity's resultBitmap for
         * onEffectFinished. Button to filter, as coded: Greyscale sepia, MixBlue blue, MixRed red,
         * MixGreen green, Edge emboss, Sharpen blur, Glow sketch.
         */
        protected Void applyEffect(final View... views) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    highlightButton(views[0].getId());
                }
            });
            // Original does no filtering; it just shows the unfiltered base photo again.
            if (views[0] == btnOriginal) {
                resultBitmap = sourceBitmap;
            } else {
                if (views[0] == btnGreyscale) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "GrayScale effect", Toast.LENGTH_LONG).show();
                        }
                    });
                    resultBitmap = ImageFilters.applySepia(sourceBitmap);
                } else if (views[0] == btnMixBlue) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "Mix Blue effect", Toast.LENGTH_LONG).show();
                        }
                    });
                    resultBitmap = ImageFilters.applyBlueFilter(sourceBitmap);
                } else if (views[0] == btnMixRed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "Mix Red effect", Toast.LENGTH_LONG).show();
                        }
                    });
                    resultBitmap = ImageFilters.applyRedFilter(sourceBitmap);
                } else if (views[0] == btnMixGreen) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "Mix Green effect", Toast.LENGTH_LONG).show();
                        }
                    });
                    resultBitmap = ImageFilters.applyGreenFilter(sourceBitmap);
                } else if (views[0] == btnEdge) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "Edge effect", Toast.LENGTH_LONG).show();
                        }
                    });
                    resultBitmap = ImageFilters.applyEmboss(sourceBitmap);
                } else if (views[0] == btnSharpen) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "Sharpen effect", Toast.LENGTH_LONG).show();
                        }
                    });
                    resultBitmap = ImageFilters.applyBlur(sourceBitmap);
                } else if (views[0] == btnMixRed) {
                    resultBitmap = ImageFilters.applyRedFilter(sourceBitmap);
                } else if (views[0] == btnGlow) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "Glow effect", Toast.LENGTH_LONG).show();
                        }
                    });
                    resultBitmap = ImageFilters.applySketch(sourceBitmap);
                }
            }

            return null;
        }

        /**
         * Called from onPostExecute on the UI thread, so it may update views; it also dismisses
         * the dialog opened in onPreExecute.
         */
        protected void onEffectFinished(Void result) {
            super.onPostExecute(result);
            currentLayer.setImageBitmap(resultBitmap);
            currentLayer.invalidate();
            rootLayout.invalidate();
            progressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(View... views) {
            return applyEffect(views);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onEffectFinished(aVoid);
        }

        /**
         * Runs on the UI thread before doInBackground; the dialog can be cancelled by the user
         * while filtering goes on.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Processing...");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Shows the current frameImages entries as a horizontal strip; the item count follows the
     * list, so the list must change only together with notifyDataSetChanged.
     */
    class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {
        public ThumbnailAdapter() {
        }

        @Override
        public int getItemCount() {
            return frameImages.size();
        }

        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createThumbnailHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ThumbnailHolder holder, int position) {
            this.bindThumbnail(holder, position);
        }

        public void bindThumbnail(ThumbnailHolder holder, final int position) {
            // Thumbnails load from the app's assets through an android_asset URI, with the
            // launcher icon shown until loading finishes.
            Ion.with(holder.thumbnail).placeholder(R.mipmap.ic_launcher).load("file:///android_asset/magazine/" + frameImages.get(position));
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap loads the full asset bitmap through AppState, using the position
                    // captured at bind time.
                    Bitmap bitmap = AppState.loadAssetBitmap(getApplicationContext(), "magazine/" + frameImages.get(position));
                    // The tag set by the last frame button decides the target: BG replaces the
                    // background, any other value adds a sticker layer.
                    if (AppState.photoTag.equals("BG")) {
                        showBitmap(bitmap);
                    } else {
                        addStickerLayer(bitmap);
                    }

                }
            });
        }

        public ThumbnailHolder createThumbnailHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select, parent, false);
            return new ThumbnailHolder(v);
        }

        /**
         * Holds the ImageView with id imageView from the item_select layout, so bindThumbnail can
         * skip a lookup on each bind.
         */
        public class ThumbnailHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            public ThumbnailHolder(View v) {
                super(v);
                this.thumbnail = (ImageView) v.findViewById(R.id.imageView);
            }
        }
    }
}
