/*
 * Robolectric tests of the crop screen, which reads AppState.cachedBitmap and writes its crop back
 * there. The 200x100 source is red on its left half and blue on its right, so colours show how the
 * picture was turned.
 */
package com.dranedor.visionboard;

import static android.graphics.Color.*;
import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);

    /**
     * Runs the work queued on the main looper during start-up before the test inspects the screen.
     */
    static CropActivity open(Intent i) {
        CropActivity c = Robolectric.buildActivity(CropActivity.class, i).setup().get();
        shadowOf(getMainLooper()).idle();
        return c;
    }

    CropActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), CropActivity.class));
    }

    static Bitmap shown(CropActivity c) {
        return ((BitmapDrawable) ((ImageView) c.cropView.getChildAt(0)).getDrawable()).getBitmap();
    }

    @Before
    public void setUp() {
        Canvas k = new Canvas(src);
        k.drawColor(BLUE);
        // The clip limits the red fill to the left 100 columns over the blue background.
        k.clipRect(0, 0, 100, 100);
        k.drawColor(RED);
        AppState.cachedBitmap = src;
        AppState.resultBitmap = null;
    }

    @Test
    public void rotateTurnsPerPressAndCropWritesCachedBitmap() {
        CropActivity c = open();
        assertSame(src, shown(c));
        // Each press turns the picture 90 degrees clockwise: the red left half becomes the top of
        // a 100x200 image, so (50,20) is red; a second press gives 180 degrees, red on the right.
        c.rotateButton.performClick();
        Bitmap r = shown(c);
        assertEquals(100, r.getWidth());
        assertEquals(200, r.getHeight());
        assertEquals(RED, r.getPixel(50, 20));
        c.rotateButton.performClick();
        shadowOf(getMainLooper()).idle();
        r = shown(c);
        assertEquals(200, r.getWidth());
        assertEquals(RED, r.getPixel(180, 50));
        c.cropButton.performClick();
        assertTrue(c.isFinishing());
        Bitmap k = AppState.cachedBitmap;
        // The crop is smaller and wider than tall, blue at its left edge and red at its right,
        // matching the 180-degree turn.
        assertTrue(k.getWidth() < 200 && k.getHeight() < 100 && k.getWidth() > k.getHeight());
        assertEquals(BLUE, k.getPixel(2, k.getHeight() / 2));
        assertEquals(RED, k.getPixel(k.getWidth() - 3, k.getHeight() / 2));
        assertNull(AppState.resultBitmap);
    }

    @Test
    public void cancelClosesAndLeavesBitmap() {
        CropActivity c = open();
        c.rotateButton.performClick();
        c.cancelButton.performClick();
        assertTrue(c.isFinishing());
        assertSame(src, AppState.cachedBitmap);
    }
}
