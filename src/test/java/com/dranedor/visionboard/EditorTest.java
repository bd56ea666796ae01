/*
 * Robolectric tests of the board editor, MainActivity, launched on a 60x40 PNG whose quadrants are
 * red, green, blue and yellow in reading order. corners reads pixels in that same order, so a
 * layer showing the untouched photo yields QUAD and every rotation or flip yields a known
 * permutation of it. The tests cover photo layers from camera and gallery, the photo panel, rotate
 * and flips, the crop round trip through AppState.cachedBitmap, frames, pinning, the help page,
 * saving the canvas and the back-button check. setUp clears the AppState fields the editor reads,
 * so each test starts unsaved.
 */
package com.dranedor.visionboard;

import static android.graphics.Color.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.webkit.WebView;
import android.widget.ImageView;
import java.io.*;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Ordered top-left, top-right, bottom-left, bottom-right, the order corners returns.
     */
    static final int[] QUAD = {RED, GREEN, BLUE, YELLOW};
    static String path;
    MainActivity a;

    /** The editor on a 60x40 photo: red | green over blue | yellow. */
    static MainActivity launch() throws IOException {
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // Index x/30 + (y/20)*2 picks the quadrant: (45,10) gives 1 + 0, green, and (10,30) gives
        // 0 + 2, blue.
        for (int x = 0; x < 60; x++) for (int y = 0; y < 40; y++) b.setPixel(x, y, QUAD[x / 30 + y / 20 * 2]);
        File f = File.createTempFile("photo", ".png");
        try (OutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        // Static so the camera and gallery results can point back at the same file; each launch
        // replaces it.
        path = f.getPath();
        MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pathimage", path)).setup().get();
        idle(0);
        return m;
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due by then.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static Bitmap bmp(View layer) { return image(layer.findViewById(R.id.layout_customimg_img_src)); }

    static Bitmap image(View v) { return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap(); }

    static int[] corners(Bitmap b) {
        // w and h are the last column and row indices, not the size.
        int w = b.getWidth() - 1, h = b.getHeight() - 1;
        return new int[] {b.getPixel(0, 0), b.getPixel(w, 0), b.getPixel(0, h), b.getPixel(w, h)};
    }

    void shows(int... c) { assertArrayEquals(c, corners(bmp(a.currentLayer))); }

    static void hidden(View... vs) { for (View v : vs) assertEquals(INVISIBLE, v.getVisibility()); }

    static void controlsHidden(View l) {
        hidden(l.findViewById(R.id.layout_customimg_img_menu), l.findViewById(R.id.btnfixpos));
        assertNull(l.findViewById(R.id.layout_customimg_rl_text).getBackground());
    }

    @Before public void setUp() throws IOException {
        AppState.isReady = false;
        AppState.cachedBitmap = AppState.resultBitmap = null;
        a = launch();
    }

    /** DATA of content://paths/x is /x */
    public static class Paths extends ContentProvider {
        /**
         * Returns a single row whose value is the URI's path.
         */
        public Cursor query(Uri u, String[] p, String s, String[] q, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] {u.getPath()});
            return c;
        }
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] q) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] q) { return 0; }
    }

    @Test public void photoLayerFromLaunchCameraGallery() {
        assertSame(a.rootLayout, a.currentLayer.getParent());
        shows(QUAD);
        Robolectric.setupContentProvider(Paths.class, "paths");
        String[] act = {MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK};
        View[] btn = {a.btnCamera, a.btnGallery};
        for (int k = 0; k < 2; k++) {
            View old = a.currentLayer;
            int n = a.rootLayout.getChildCount();
            btn[k].performClick();
            Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(act[k], i.getAction());
            // Each result adds one new layer, makes it current and shows the same photo.
            shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://paths" + path)));
            assertEquals(n + 1, a.rootLayout.getChildCount());
            assertNotSame(old, a.currentLayer);
            shows(QUAD);
        }
    }

    @Test public void photoPanelAndCanvasTouch() {
        assertNull(a.getSupportActionBar());
        a.btnPhoto.performClick();
        a.btnHide.performClick();
        assertEquals(VISIBLE, a.photoPanel.getVisibility());
        // The panel is still visible right after btnHide and turns INVISIBLE only once 2000 ms
        // have passed.
        idle(2000);
        hidden(a.photoPanel);
        a.btnPhoto.performClick();
        a.btnFrame3.performClick();
        assertEquals(VISIBLE, a.recyclerView.getVisibility());
        // Action 0 is ACTION_DOWN at (5,5) on the photo area; it hides both the panel and the
        // frame list.
        a.findViewById(R.id.content_photo).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 5, 5, 0));
        hidden(a.photoPanel, a.recyclerView);
    }

    @Test public void rotateAndFlipsMovePixels() {
        a.btnRotate.performClick();
        // Clockwise 90 degrees moves the bottom-left blue to top-left; the horizontal flip then
        // swaps the left and right columns, and the vertical flip swaps the top and bottom rows.
        shows(BLUE, RED, YELLOW, GREEN);
        a.btnHflip.performClick();
        shows(RED, BLUE, GREEN, YELLOW);
        a.btnVflip.performClick();
        shows(GREEN, YELLOW, RED, BLUE);
    }

    @Test public void cropRoundTrip() {
        a.btnCrop.performClick();
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), i.getComponent().getClassName());
        assertSame(a.currentLayer.getBitmap(), AppState.cachedBitmap);
        assertArrayEquals(QUAD, corners(AppState.cachedBitmap));
        // Puts the right 30x40 half, green over yellow, into AppState.cachedBitmap as the crop's
        // result.
        Bitmap crop = AppState.cachedBitmap = Bitmap.createBitmap(bmp(a.currentLayer), 30, 0, 30, 40);
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
        assertSame(crop, bmp(a.currentLayer));
        a.btnRotate.performClick(); // sourceBitmap = crop
        // A clockwise turn of green-over-yellow 30x40 gives a 40x30 image, yellow on the left and
        // green on the right, so the turn started from the crop, not the full photo.
        shows(YELLOW, GREEN, YELLOW, GREEN);
    }

    Bitmap asset(String dir) throws IOException {
        // Decodes the first file the asset folder lists.
        return BitmapFactory.decodeStream(a.getAssets().open(dir + "/" + a.getAssets().list(dir)[0]));
    }

    @Test public void framesSetBackgroundOrAddSticker() throws Exception {
        a.btnFrame1.performClick();
        idle(0);
        assertEquals(a.getAssets().list("magazine/1").length, a.recyclerView.getAdapter().getItemCount());
        View thumb = a.recyclerView.getChildAt(0);
        Bitmap bg = asset("magazine/1"), shot = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        int want = bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2);
        // Up to 150 redraws 20 ms apart, until the first thumbnail's centre matches the asset's
        // centre pixel.
        for (int k = 0; k < 150 && shot.getPixel(40, 40) != want; k++) {
            thumb.draw(new Canvas(shot));
            idle(0);
            Thread.sleep(20);
        }
        assertEquals(want, shot.getPixel(40, 40));
        thumb.performClick();
        // A frame 1 item replaces the image of content_photo.
        assertTrue(bg.sameAs(image(a.findViewById(R.id.content_photo))));
        a.btnFrame2.performClick();
        idle(0);
        int n = a.rootLayout.getChildCount();
        // A frame 2 item instead adds a sticker layer at the end of rootLayout holding the asset.
        a.recyclerView.getChildAt(0).performClick();
        assertEquals(n + 1, a.rootLayout.getChildCount());
        assertTrue(asset("magazine/2").sameAs(bmp(a.rootLayout.getChildAt(n))));
    }

    @Test public void fixPosPinsCurrentLayer() {
        a.btnFixPos.performClick();
        assertEquals("Photo is fixed position", ShadowToast.getTextOfLatestToast());
        // Once pinned, a drag leaves the layer's translationX at 0.
        GestureTest.drag(a.currentLayer);
        assertEquals(0, a.currentLayer.getTranslationX(), 0);
    }

    @Test public void guideShowsHelpPageAndCloses() {
        a.findViewById(R.id.btnGuide).performClick();
        idle(0);
        View g = ((GuideFragment) a.getSupportFragmentManager().findFragmentByTag("Guide")).getView();
        // The guide fragment's WebView loads the bundled guide.html asset.
        assertEquals("file:///android_asset/guide.html", shadowOf((WebView) g.findViewById(R.id.wv)).getLastLoadedUrl());
        g.findViewById(R.id.btnClose).performClick();
        idle(0);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("Guide"));
    }

    @Test public void saveCapturesCanvasWithoutControls() {
        a.btnSave.performClick();
        View l = a.currentLayer;
        controlsHidden(l);
        Bitmap r = AppState.resultBitmap;
        assertEquals(a.rootLayout.getWidth(), r.getWidth());
        assertEquals(a.rootLayout.getHeight(), r.getHeight());
        View p = l.findViewById(R.id.layout_customimg_img_src);
        // The photo sits at the layer's offset plus the image view's offset inside it; cutting
        // that rectangle out of the capture must give the photo's own corners.
        int x = l.getLeft() + p.getLeft(), y = l.getTop() + p.getTop();
        assertArrayEquals(QUAD, corners(Bitmap.createBitmap(r, x, y, p.getWidth(), p.getHeight())));
        assertEquals(SaveActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void backConfirmsOnlyWhenUnsaved() throws IOException {
        a.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(a.isFinishing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
        // With isReady true a fresh editor finishes on back at once, with no dialog.
        AppState.isReady = true;
        MainActivity b = launch();
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }
}
