/*
 * Tests text items in the editor: adding an item, the Edit, Color, Font, Bring to Front and Remove
 * actions of its menu, and the hiding of item controls on Save. act opens an item's
 * ItemActionDialog, clicks one action and returns the dialog or popup that action shows. has and
 * fits inspect the bitmap the item renders its text into.
 */
package com.dranedor.visionboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TextTest {
    MainActivity a;

    static Bitmap shown(ItemEditor e) {
        return ((BitmapDrawable) ((ImageView) e.findViewById(R.id.layout_customimg_img_src)).getDrawable()).getBitmap();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean has(Bitmap b, int c) {
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == c) return true;
        return false;
    }

    static void fits(ItemEditor e) {
        // The rendered bitmap must be as wide as the measured text rounded up, so it fits the text
        // exactly.
        assertEquals((int) Math.ceil(e.textPaint.measureText("Hello wide words")), shown(e).getWidth());
    }

    ItemEditor add() {
        a.findViewById(R.id.btnAddText).performClick();
        return (ItemEditor) a.rootLayout.getChildAt(a.rootLayout.getChildCount() - 1);
    }

    /** Taps one action of the item's menu; the menu must close. Returns what the action shows. */
    <T> T act(ItemEditor e, int id) {
        e.findViewById(R.id.layout_customimg_img_menu).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ItemActionDialog && d.isShowing());
        d.findViewById(id).performClick();
        idle();
        assertFalse(d.isShowing());
        // Edit shows an AlertDialog and the other actions are read as the latest PopupWindow;
        // callers that show neither ignore the value.
        Object o = id == R.id.btnEdit ? ShadowDialog.getLatestDialog()
                : shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // This unchecked cast lets the caller's variable type choose T.
        return (T) o;
    }

    @Test
    public void textItemMenuActionsAndSave() throws Exception {
        // A new text item takes its colour from AppState.selectedColor.
        AppState.selectedColor = Color.RED;
        a = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ItemEditor e = add(), f = add();
        assertTrue(has(shown(e), Color.RED));
        a.onTextLayerSelected(e); // returns, with no endless call

        AlertDialog ed = act(e, R.id.btnEdit);
        // The dialog's custom container holds the EditText as its first child, and it starts with
        // the text "Text".
        EditText in = (EditText) ((ViewGroup) ed.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("Text", in.getText().toString());
        in.setText("Hello wide words");
        ed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        fits(e);

        PopupWindow p = act(e, R.id.btnColor);
        ColorPicker cp = p.getContentView().findViewById(R.id.picker);
        // Picking a colour recolours the item at once, but AppState.selectedColor changes only
        // when btnGetColor is pressed, which also closes the popup.
        cp.setColor(Color.BLUE);
        assertTrue(has(shown(e), Color.BLUE));
        assertEquals(Color.RED, AppState.selectedColor);
        p.getContentView().findViewById(R.id.btnGetColor).performClick();
        assertEquals(Color.BLUE, AppState.selectedColor);
        assertFalse(p.isShowing());

        p = act(e, R.id.btnFont);
        RecyclerView rv = p.getContentView().findViewById(R.id.recycleView);
        // The popup is expected to be 300 dp square, converted here to pixels with the screen
        // density.
        int side = Math.round(300 * a.getResources().getDisplayMetrics().density);
        assertEquals(side, p.getContentView().getWidth());
        assertEquals(side, p.getContentView().getHeight());
        // Two fonts are listed, the first of which is DejaVuSansMono.
        assertEquals(2, rv.getAdapter().getItemCount());
        TextView mono = (TextView) rv.getChildAt(0);
        assertEquals("DejaVuSansMono", mono.getText().toString());
        mono.performClick();
        assertFalse(p.isShowing());
        // In a monospaced font "iiii" and "MMMM" measure the same, and the resized text must still
        // fit.
        assertEquals(e.textPaint.measureText("iiii"), e.textPaint.measureText("MMMM"), 0.01);
        fits(e);

        act(e, R.id.btnBringtoFront);
        assertSame(e, a.rootLayout.getChildAt(a.rootLayout.getChildCount() - 1));
        act(e, R.id.btnRemove);
        assertEquals(-1, a.rootLayout.indexOfChild(e));

        // The other item f still has its border. Save must hide its menu icon (INVISIBLE) and
        // clear the border.
        View rl = f.findViewById(R.id.layout_customimg_rl_text);
        assertNotNull(rl.getBackground());
        a.findViewById(R.id.btnSave).performClick();
        assertEquals(View.INVISIBLE, f.findViewById(R.id.layout_customimg_img_menu).getVisibility());
        assertNull(rl.getBackground());
    }
}
