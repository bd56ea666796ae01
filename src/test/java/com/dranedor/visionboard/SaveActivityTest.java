/*
 * Tests the save screen's Save, Share, Crop, Set Wallpaper and Finish buttons, using
 * AppState.resultBitmap as the image. Before each test the sdcard/LOA folder is emptied and the
 * shared AppState fields are reset. The tests click buttons and use waitFor to idle the main
 * looper until background work shows. Share and wallpaper save first if the activity has not saved
 * yet, and reuse that save afterwards. The Wall shadow records the bitmap passed to the wallpaper
 * manager.
 */
package com.dranedor.visionboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    /**
     * The path is relative to the working directory; the activity is expected to write into the
     * same folder.
     */
    static final File DIR = new File("sdcard/LOA");
    Bitmap bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);

    static void clearSaves() {
        DIR.mkdirs();
        // The folder is emptied so that each test counts only the files it wrote.
        for (File f : DIR.listFiles()) f.delete();
    }

    @Before
    public void setUp() {
        clearSaves();
        bmp.eraseColor(Color.RED);
        // One blue pixel makes the image non-uniform, so sameAs catches a wrong or shifted bitmap.
        bmp.setPixel(5, 7, Color.BLUE);
        AppState.resultBitmap = bmp;
        // These are static fields shared across tests, so they are reset to keep one test's save
        // state out of the next.
        AppState.isReady = false;
        AppState.cachedBitmap = null;
    }

    static void waitFor(int n, BooleanSupplier c) throws Exception {
        // Checks c up to n times, 20 ms apart, idling the main looper between checks so posted
        // callbacks run. It returns early once c is true and does not fail on timeout.
        for (int i = 0; i < n && !c.getAsBoolean(); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
    }

    static SaveActivity open(Intent i) {
        return Robolectric.buildActivity(SaveActivity.class, i).setup().get();
    }

    static SaveActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class));
    }

    /** Share: path of the file sent. */
    static String share(SaveActivity a) throws Exception {
        a.shareButton.performClick();
        waitFor(200, () -> shadowOf(a).peekNextStartedActivity() != null);
        // The started activity is a chooser; the actual send intent is nested in its EXTRA_INTENT.
        Intent c = shadowOf(a).getNextStartedActivity(), s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dranedor.visionboard",
                s.getStringExtra(Intent.EXTRA_TEXT));
        return ((Uri) s.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
    }

    @Test
    public void saveWritesTimestampedPngOnceScansToastsAndMarksReady() throws Exception {
        SaveActivity a = open();
        ViewGroup row = (ViewGroup) a.saveButton.getParent();
        // Each of the five labels in the button row must fit on one line.
        for (int i = 0; i < 5; i++) assertEquals(1, ((TextView) row.getChildAt(i)).getLineCount());
        a.saveButton.performClick();
        waitFor(200, () -> AppState.isReady);
        File[] f = DIR.listFiles();
        assertEquals(1, f.length);
        // The name must follow LOA_yyyyMMdd_HHmmss.png and parse to a time within 3 s of now.
        long t = new SimpleDateFormat("'LOA_'yyyyMMdd_HHmmss'.png'").parse(f[0].getName()).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - t) < 3000);
        assertTrue(BitmapFactory.decodeFile(f[0].getPath()).sameAs(bmp));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(f[0].getAbsolutePath()));
        assertEquals("Photo is saved to sdcard/LOA/", ShadowToast.getTextOfLatestToast());
        Dialog d = ShadowDialog.getLatestDialog();
        // The file is deleted first; a second Save must then write nothing and open no new dialog,
        // because the activity saves only once.
        f[0].delete();
        a.saveButton.performClick();
        waitFor(15, () -> false);
        assertSame(d, ShadowDialog.getLatestDialog());
        assertEquals(0, DIR.list().length);
    }

    @Test
    public void cropOpensCropScreenThenShowsCroppedBitmapUnsaved() throws Exception {
        SaveActivity a = open();
        a.saveButton.performClick();
        // The screen saves first so that saved is true; cropping is then expected to clear it.
        waitFor(200, () -> a.saved);
        a.cropButton.performClick();
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), i.getComponent().getClassName());
        assertNotNull(i.getStringExtra("crop"));
        // The crop screen must show the same bitmap object. Cropping finishes that screen, puts a
        // smaller bitmap in resultBitmap and clears cachedBitmap.
        CropActivity c = CropActivityTest.open(i);
        assertSame(bmp, CropActivityTest.shown(c));
        c.cropButton.performClick();
        assertTrue(c.isFinishing());
        Bitmap r = AppState.resultBitmap;
        assertTrue(r.getWidth() < 200 && r.getHeight() < 100);
        assertNull(AppState.cachedBitmap);
        // RESULT_OK with no data makes the save screen show the new resultBitmap and count it as
        // unsaved.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
        assertSame(r, ((BitmapDrawable) a.imageView.getDrawable()).getBitmap());
        assertFalse(a.saved);
    }

    /** sdcard/LOA is a plain file: the save fails, so nothing is marked saved and nothing is shared. */
    @Test
    public void failedSaveIsNotShownAsSavedAndSharesNothing() throws Exception {
        // The folder is replaced by a plain file so that writing into it fails; finally deletes it
        // so later tests can make the folder again.
        DIR.delete();
        try {
            DIR.createNewFile();
            SaveActivity a = open();
            a.saveButton.performClick();
            waitFor(200, () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Photo could not be saved", ShadowToast.getTextOfLatestToast());
            assertFalse(a.saved || AppState.isReady);
            ShadowToast.reset();
            a.shareButton.performClick();
            // Share after a failed save tries again, shows a toast and starts no activity.
            waitFor(200, () -> ShadowToast.getTextOfLatestToast() != null);
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(a.saved);
        } finally {
            DIR.delete();
        }
    }

    /** The stock shadow needs a class SDK 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class Wall {
        static Bitmap set;

        /**
         * Replaces setBitmap(Bitmap, Rect, boolean, int), records the bitmap and returns 1.
         */
        @Implementation
        protected int setBitmap(Bitmap b, Rect r, boolean k, int w) { set = b; return 1; }
    }

    static void wallpaper(SaveActivity a) throws Exception {
        Wall.set = null;
        a.findViewById(R.id.btnSetWallpaper).performClick();
        // Waits until the shadow has received a bitmap; it must be resultBitmap itself.
        waitFor(200, () -> Wall.set != null);
        assertEquals("Set wallpaper successful", ShadowToast.getTextOfLatestToast());
        assertSame(AppState.resultBitmap, Wall.set);
    }

    /** Share and Wallpaper save first, once: a second press writes no second file. */
    @Test
    @Config(shadows = Wall.class)
    public void shareAndWallpaperSaveOnlyOnceThenFinishCloses() throws Exception {
        SaveActivity a = open();
        // The first share saves one file and shares that file's path.
        String p = share(a);
        assertEquals(1, DIR.list().length);
        assertEquals("/sdcard/LOA/" + DIR.list()[0], p);
        // After the folder is cleared, a second share gives the same path and the wallpaper writes
        // nothing, since a already saved. The new activity b saves once on its first wallpaper use
        // and not again on the second.
        clearSaves();
        assertEquals(p, share(a));
        wallpaper(a);
        assertEquals(0, DIR.list().length);
        SaveActivity b = open();
        wallpaper(b);
        assertEquals(1, DIR.list().length);
        clearSaves();
        wallpaper(b);
        assertEquals(0, DIR.list().length);
        b.finishButton.performClick();
        assertTrue(b.isFinishing());
    }
}
