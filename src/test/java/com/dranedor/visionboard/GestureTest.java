/*
 * Tests touch handling on an editor layer by dispatching synthesized MotionEvents, and separately
 * tests the two-finger detector, the angle helper and the bitmap-sampling helpers. ev builds a
 * multi-pointer event from x,y pairs. send, tap, drag and pinch combine such events into gestures
 * aimed at the layer view. The tests then check translation, scale, rotation, menu visibility and
 * the border background. launch, idle, hidden, controlsHidden, corners and bmp come from
 * EditorTest through the static import.
 */
package com.dranedor.visionboard;

import static android.graphics.Color.*;
import static android.view.View.*;
import static com.dranedor.visionboard.EditorTest.*;
import static org.junit.Assert.*;

import android.graphics.*;
import android.view.*;
import android.view.MotionEvent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    /**
     * These are raw action codes; DOWN2 and UP2 are pointer-down (5) and pointer-up (6) with
     * pointer index 1 in the index bits (1 << 8), so they stand for the second finger.
     */
    static final int DOWN = 0, UP = 1, MOVE = 2, CANCEL = 3, DOWN2 = 0x105, UP2 = 0x106;

    /** Pointers 0, 1, ... at x, y pairs. */
    static MotionEvent ev(int action, float... xy) {
        // An odd trailing value is dropped by the integer division.
        int n = xy.length / 2;
        PointerProperties[] pp = new PointerProperties[n];
        PointerCoords[] pc = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            (pp[i] = new PointerProperties()).id = i;
            (pc[i] = new PointerCoords()).x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // All pointers get zero times, no meta or button state, precision 1 on both axes, and zero
        // device, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void send(View v, int action, float... xy) { v.dispatchTouchEvent(ev(action, xy)); }

    static void tap(View v, int hold) {
        send(v, DOWN, 100, 100);
        // hold is passed to idle between down and up; the tests use 400 for a long press.
        idle(hold);
        send(v, UP, 100, 100);
    }

    /** Drags by (20,40). */
    static void drag(View v) {
        send(v, DOWN, 100, 100);
        // There is one move of (20,40) from the down point, so the expected translation is exactly
        // (20,40).
        send(v, MOVE, 120, 140);
        send(v, UP, 120, 140);
    }

    /** Finger 0 rests, finger 1 goes (x1,y1) to (x2,y2). */
    static void pinch(View v, float x1, float y1, float x2, float y2) {
        send(v, DOWN, 100, 100);
        send(v, DOWN2, 100, 100, x1, y1);
        send(v, MOVE, 100, 100, x2, y2);
        send(v, UP2, 100, 100, x2, y2);
        send(v, UP, 100, 100);
    }

    @Test public void stickerGestures() throws Exception {
        MainActivity a = launch();
        View v = a.currentLayer;
        View menu = v.findViewById(R.id.layout_customimg_img_menu), border = v.findViewById(R.id.layout_customimg_rl_text);
        // The first tap hides the menu and clears the border, the second tap brings them back, and
        // a held press leaves them as they are.
        tap(v, 0);
        hidden(menu);
        assertNull(border.getBackground());
        tap(v, 0);
        tap(v, 400); // long press: no change
        assertEquals(VISIBLE, menu.getVisibility());
        assertNotNull(border.getBackground());
        // The photo panel and a frame are chosen before the drag; after the drag and an idle, both
        // the panel and its recycler view are expected hidden.
        a.btnPhoto.performClick();
        a.btnFrame3.performClick();
        drag(v);
        assertEquals(20, v.getTranslationX(), 1e-3);
        assertEquals(40, v.getTranslationY(), 1e-3);
        idle(0);
        hidden(a.photoPanel, a.recyclerView);
        // Finger 0 stays at (100,100) while finger 1 moves from (200,100) to (300,100): the span
        // grows from 100 to 200, so the scale becomes 2.
        pinch(v, 200, 100, 300, 100);
        assertEquals(2, v.getScaleX(), 1e-3);
        // The span vector (100,0) becomes (0,100), a 90 degree clockwise turn on screen with y
        // pointing down; its length is unchanged, so the scale stays 2.
        pinch(v, 200, 100, 100, 200);
        assertEquals(90, v.getRotation(), 1e-3);
        // The span grows from 1 to 100, which would give a scale of 200, but 6 is expected; the
        // next pinch shrinks the span 100 to 1 and expects 0.1, so the scale is held between 0.1
        // and 6.
        pinch(v, 101, 100, 200, 100);
        assertEquals(6, v.getScaleX(), 1e-3);
        pinch(v, 200, 100, 101, 100);
        assertEquals(0.1, v.getScaleX(), 1e-3);
        int shown = menu.getVisibility();
        // Two fingers held for 400 ms and then lifted must not count as a tap, so the menu
        // visibility is unchanged.
        send(v, DOWN, 100, 100);
        send(v, DOWN2, 100, 100, 200, 100);
        idle(400);
        send(v, UP2, 100, 100, 200, 100);
        send(v, UP, 100, 100); // a long pinch is no tap
        assertEquals(shown, menu.getVisibility());
    }

    /**
     * Opens the layer's StickerActionDialog through its menu icon and clicks the given option;
     * every option is expected to close the dialog.
     */
    static void menu(View v, int option) {
        v.findViewById(R.id.layout_customimg_img_menu).performClick();
        StickerActionDialog d = (StickerActionDialog) ShadowDialog.getLatestDialog();
        d.findViewById(option).performClick();
        assertFalse(d.isShowing());
    }

    @Test public void stickerMenuAndFixButton() throws Exception {
        MainActivity a = launch();
        View v = a.currentLayer;
        menu(v, R.id.btnVflip);
        assertArrayEquals(new int[] {BLUE, YELLOW, RED, GREEN}, corners(bmp(v)));
        // v is not the last child at first; Bring to Front must make it the last child, which is
        // drawn on top.
        int last = a.rootLayout.getChildCount() - 1;
        assertNotSame(v, a.rootLayout.getChildAt(last));
        menu(v, R.id.btnBringtoFront);
        assertSame(v, a.rootLayout.getChildAt(last));
        // After the fix-position button, the controls are hidden and a drag no longer moves the
        // layer.
        v.findViewById(R.id.btnfixpos).performClick();
        controlsHidden(v);
        drag(v);
        assertEquals(0, v.getTranslationX(), 0);
        menu(v, R.id.btnRemove);
        assertNull(v.getParent());
    }

    @Test public void detectorTwoFingerRules() {
        // f[0] holds the scale factor seen by the last update; setting f[1] to 1 makes the
        // listener report the update as handled.
        float[] f = new float[2]; // last update's factor; 1: handled
        MultiTouchDetector d = new MultiTouchDetector(new MultiTouchDetector.MultiTouchListener() {
            public boolean onGestureBegin(View v, MultiTouchDetector d) { return true; }
            public boolean onGestureUpdate(View v, MultiTouchDetector d) { f[0] = d.getScaleFactor(); return f[1] == 1; }
        });
        // One finger does not begin a gesture; the second finger down does.
        assertFalse(d.onTouchEvent(null, ev(DOWN, 10, 10)));
        assertTrue(d.onTouchEvent(null, ev(DOWN2, 10, 10, 40, 50)));
        Vector2 s = d.getCurrentSpanVector();
        // The focus is the midpoint (25,30) of (10,10) and (40,50); the span is the vector from
        // pointer 0 to pointer 1, (30,40), which has length 50.
        assertArrayEquals(new float[] {25, 30, 30, 40}, new float[] {d.getFocusX(), d.getFocusY(), s.x, s.y}, 0);
        float[] seen = new float[4];
        // Factors are measured from the span at the last handled update. i=0 gives span 100 over
        // 50, so 2. i=1 gives 150 over 50, so 3, because neither update was handled. i=2 is
        // handled and gives 100 over 50, so 2, which makes 100 the new base. i=3 gives 150 over
        // 100, so 1.5.
        for (int i = 0; i < 4; i++) { // span x2, x3 unhandled, x2, x3 handled
            f[1] = i / 2;
            int k = 2 + i % 2;
            d.onTouchEvent(null, ev(MOVE, 10, 10, 10 + 30 * k, 10 + 40 * k));
            seen[i] = f[0];
        }
        assertArrayEquals(new float[] {2, 3, 2, 1.5f}, seen, 1e-4f);
        // Lifting the second finger ends the gesture, a new second finger starts another, and
        // CANCEL ends it with false.
        assertFalse(d.onTouchEvent(null, ev(UP2, 10, 10, 100, 130)));
        assertTrue(d.onTouchEvent(null, ev(DOWN2, 10, 10, 40, 50)));
        assertFalse(d.onTouchEvent(null, ev(CANCEL, 10, 10, 40, 50)));
    }

    @Test public void angleIsSignedClockwiseWithin180() {
        // The pairs give 90 for (1,0) to (0,1) and -45 for (3,0) to (1,-1); opposite vectors give
        // +180 in either order.
        float[] a = {1, 0, 0, 1, 3, 0, 1, -1, 1, 0, -1, 0, -1, 0, 1, 0}, got = new float[4];
        for (int i = 0; i < 4; i++) got[i] = Vector2.getAngle(new Vector2(a[4 * i], a[4 * i + 1]), new Vector2(a[4 * i + 2], a[4 * i + 3]));
        assertArrayEquals(new float[] {90, -45, 180, 180}, got, 1e-4f); // not -180
    }

    @Test public void sampleSizeAndMissingFile() throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 4000;
        o.outHeight = 3000;
        // A 4000x3000 source decoded for 960x540 expects a sample size of 4, and one already at
        // that size expects 1. A missing file must give null.
        assertEquals(4, MainActivity.calculateInSampleSize(o, 960, 540));
        o.outWidth = 960;
        o.outHeight = 540;
        assertEquals(1, MainActivity.calculateInSampleSize(o, 960, 540));
        assertNull(MainActivity.decodeSampledBitmap("/no/such/photo.png", 960, 540));
    }
}
