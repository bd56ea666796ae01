/*
 * Robolectric tests of the album screen, each run against a fresh temporary external storage whose
 * LOA folder holds PNGs written by pngs. They check that the grid lists the folder's files as
 * thumbnails in two columns, that a tap hands the file to the save screen, that deleting asks
 * first, and that the floating button shows a snackbar. The open, answer and imported
 * SaveActivityTest helpers drive the activity and wait.
 */
package com.dranedor.visionboard;

import static com.dranedor.visionboard.SaveActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.*;
import android.view.View;
import android.widget.TextView;
import java.io.*;
import java.nio.file.Files;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    File dir;

    @Before
    public void setUp() throws Exception {
        // A new temporary directory per test, so files written by one test are not seen by the
        // next.
        File ext = Files.createTempDirectory("ext").toFile();
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        dir = new File(ext, "LOA");
        clearSaves();
    }

    /**
     * Writes n 40x30 PNGs named 0.png, 1.png and so on; the first is all red and the rest all
     * blue, so a thumbnail's colour tells which file it shows.
     */
    File[] pngs(int n) throws Exception {
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            try (OutputStream o = new FileOutputStream(new File(dir, i + ".png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        }
        return dir.listFiles();
    }

    /** The album as Home opens it: its grid. */
    RecyclerView open() throws Exception {
        AlbumActivity a = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)).setup().get();
        // The condition never holds, so this call only waits before the grid is read.
        waitFor(1, () -> false);
        return a.findViewById(R.id.recycleView);
    }

    @Test
    public void listsFolderInTwoColumnGridWithThumbnails() throws Exception {
        // A missing folder and an empty one both give an empty grid.
        assertEquals(0, open().getAdapter().getItemCount());
        dir.mkdirs();
        assertEquals(0, open().getAdapter().getItemCount());
        File[] f = pngs(2);
        RecyclerView g = open();
        assertEquals(2, ((GridLayoutManager) g.getLayoutManager()).getSpanCount());
        for (int i = 0; i < 2; i++) {
            View v = g.getChildAt(i).findViewById(R.id.imageView);
            int want = BitmapFactory.decodeFile(f[i].getPath()).getPixel(0, 0);
            Bitmap s = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            // Redraws the thumbnail until pixel (9,9) matches the file's top-left colour; the
            // assert after it fails the test if that never happens.
            waitFor(250, () -> { v.draw(new Canvas(s)); return s.getPixel(9, 9) == want; });
            assertEquals(want, s.getPixel(9, 9));
        }
    }

    @Test
    public void tapOpensSaveScreenThatCountsAsSavedAndSharesTheFile() throws Exception {
        File f = pngs(1)[0];
        RecyclerView g = open();
        g.getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent i = shadowOf((AlbumActivity) g.getContext()).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(f.getAbsolutePath(), i.getStringExtra("path"));
        assertTrue(AppState.resultBitmap.sameAs(BitmapFactory.decodeFile(f.getPath())));
        SaveActivity s = SaveActivityTest.open(i);
        // Saving an image opened from the album shares the existing file and writes no new file
        // into DIR.
        s.saveButton.performClick();
        assertEquals(f, new File(share(s)));
        assertEquals(0, DIR.list().length);
    }

    /**
     * Taps the first row's delete button, then answers the confirmation dialog with the given
     * button.
     */
    void answer(RecyclerView g, int button) throws Exception {
        g.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        waitFor(1, () -> false);
    }

    @Test
    public void deleteAsksThenDeletesScansRemovesRowAndToasts() throws Exception {
        File first = pngs(2)[0];
        RecyclerView g = open();
        // Declining keeps the file and both rows; only the positive answer deletes, reports the
        // path to the media scanner, drops the row and shows the toast.
        answer(g, Dialog.BUTTON_NEGATIVE);
        assertTrue(first.exists());
        assertEquals(2, g.getChildCount());
        answer(g, Dialog.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(first.getAbsolutePath()));
        assertEquals(1, g.getChildCount());
        assertEquals("Delete file success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fabShowsSnackbar() throws Exception {
        View fab = ((View) open().getParent()).findViewById(R.id.fab);
        fab.performClick();
        waitFor(1, () -> false);
        TextView t = fab.getRootView().findViewById(R.id.snackbar_text);
        assertEquals("Replace with your own action", t.getText().toString());
    }
}
