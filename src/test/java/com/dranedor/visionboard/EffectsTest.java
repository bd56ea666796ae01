/*
 * Drives the editor's effect buttons under Robolectric and checks each result against the static
 * filter functions. start launches the editor, either with no photo or with a small generated PNG
 * passed as the "pathimage" extra. Each click is followed by polling the main looper until the
 * layer's bitmap object changes. The test then checks that exactly one button is highlighted, that
 * the shown bitmap matches the paired filter applied to the first shown bitmap, and that the
 * expected toast appeared. IDS, TOASTS and FNS line up by index; IDS has one extra last entry, the
 * button that restores the original.
 */
package com.dranedor.visionboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.Looper;
import android.widget.ImageView;

import java.io.*;
import java.util.*;
import java.util.function.UnaryOperator;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Index 7 is the original button: it has no toast or filter and is the one expected lit at
     * launch.
     */
    static final int[] IDS = {R.id.editor_btnGreyscale, R.id.editor_btnChannelMixBlue, R.id.editor_btnChannelMixGreen,
            R.id.editor_btnChannelMixRed, R.id.editor_btnEdge, R.id.editor_btnSharpen, R.id.editor_btnGlow, R.id.editor_btnOriginal};
    static final String[] TOASTS = {"GrayScale", "Mix Blue", "Mix Green", "Mix Red", "Edge", "Sharpen", "Glow"};
    /**
     * Button k is expected to show FNS.get(k) applied to the source, so this list's position, not
     * the method name, decides which filter a button is checked against.
     */
    static final List<UnaryOperator<Bitmap>> FNS = Arrays.asList(ImageFilters::applySepia, ImageFilters::applyBlueFilter,
            ImageFilters::applyGreenFilter, ImageFilters::applyRedFilter, ImageFilters::applyEmboss,
            ImageFilters::applyBlur, ImageFilters::applySketch);

    static Bitmap sample() {
        // Red follows x and green follows y, so every pixel differs; for example, pixel (1,1) is
        // rgb(30,40,90), which the red-filter check below relies on.
        Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 6; y++) b.setPixel(x, y, Color.rgb(x * 30, y * 40, 90));
        return b;
    }

    static Bitmap shown(MainActivity a) {
        ImageView v = a.currentLayer.findViewById(R.id.layout_customimg_img_src);
        // The cast assumes the image view holds a BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /** Index in IDS of the one button with the custom_button (orange) background. */
    static int lit(MainActivity a) {
        int n = -1;
        for (int i = 0; i < IDS.length; i++) {
            GradientDrawable g = (GradientDrawable) a.findViewById(IDS[i]).getBackground();
            // The assertEquals fails the test if a second button also carries the highlight
            // colour; the method returns -1 when none does.
            if (g.getColor().getDefaultColor() == 0xFFFF9800) { assertEquals(-1, n); n = i; }
        }
        return n;
    }

    MainActivity start(boolean photo) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (photo) {
            File f = tmp.newFile("p.png");
            // PNG is lossless on Android and ignores the quality argument.
            try (FileOutputStream o = new FileOutputStream(f)) { sample().compress(Bitmap.CompressFormat.PNG, 100, o); }
            i.putExtra("pathimage", f.getPath());
        }
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    @Test
    public void effectButtonsShowEffectOfSourceHighlightAndToast() throws Exception {
        MainActivity a = start(true);
        // This first shown bitmap is the reference that every filter is applied to, and the
        // original button must bring back this exact object.
        Bitmap src = shown(a);
        assertEquals(7, lit(a));
        for (int k = 0; k < IDS.length; k++) {
            Bitmap before = shown(a);
            a.findViewById(IDS[k]).performClick();
            // The result may arrive later, so this polls up to 250 times, 20 ms apart (about 5 s),
            // until the bitmap object changes, idling the main looper so posted work runs.
            for (int t = 0; t < 250 && shown(a) == before; t++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(k, lit(a));
            if (k < 7) {
                // The bitmaps are compared by pixels with sameAs, because the activity builds its
                // own result bitmap.
                assertTrue(TOASTS[k], FNS.get(k).apply(src).sameAs(shown(a)));
                assertEquals(TOASTS[k] + " effect", ShadowToast.getTextOfLatestToast());
            } else assertSame(src, shown(a));
        }
    }

    @Test
    public void effectButtonsDoNothingWithoutPhoto() throws Exception {
        MainActivity a = start(false);
        // With no photo, a click must change nothing: the highlight stays on the original button,
        // and no dialog or toast appears. The sleep gives any background work time to post before
        // the looper is idled.
        a.findViewById(R.id.editor_btnGlow).performClick();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, lit(a));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filtersReturnNewBitmapsAndLeaveInputAlone() {
        Bitmap in = sample();
        for (UnaryOperator<Bitmap> f : FNS) {
            // Each filter must return a new, different bitmap and leave its input as sample()
            // built it.
            Bitmap out = f.apply(in);
            assertNotSame(in, out);
            assertFalse(in.sameAs(out));
            assertTrue(in.sameAs(sample()));
        }
        // Pixel (1,1) is rgb(30,40,90); the expected rgb(157,40,90) shows the red filter adds 127
        // to red and keeps green and blue.
        assertEquals(Color.rgb(30 + 127, 40, 90), ImageFilters.applyRedFilter(in).getPixel(1, 1));
    }
}
