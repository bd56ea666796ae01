/*
 * Renders one line of text into a bitmap and shows it in an ImageView, so a text item is moved and
 * scaled as an image rather than as a TextView. The constructor sets up the shared item layout,
 * hides its fix button, and sets the starting colour from AppState.selectedColor and a 32sp size
 * before the first refresh. Because the text lives only in that bitmap, a change to the text or to
 * textPaint shows only after refresh runs. The border follows the touch listener's toggle until
 * commit strips the controls for saving.
 */
package com.dranedor.visionboard;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Text item on the board. Its text is drawn with textPaint, which the colour and font pickers
 * change. It moves like a sticker through TransformTouchListener, and its menu button opens
 * ItemActionDialog.
 */
public class ItemEditor extends RelativeLayout implements View.OnClickListener,
        ItemActionDialog.OnActionSelectedListener, TransformTouchListener.OnToggleListener {

    public TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts as "Text" and changes only through the edit dialog's OK button; refresh draws
     * whatever it holds.
     */
    private String text = "Text";
    private Context context;
    private ImageView menuButton;
    private ImageView textImage;
    private FrameLayout borderFrame;
    /**
     * The layout this item detaches itself from on the remove action; the constructor does not add
     * the item to it.
     */
    private RelativeLayout parentLayout;

    public ItemEditor(Context context, RelativeLayout parentLayout) {
        super(context);
        this.context = context;
        this.parentLayout = parentLayout;
        // attachToRoot is true, so the layout's views become this item's children and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.sticker_item_layout, this, true);

        menuButton = (ImageView) findViewById(R.id.layout_customimg_img_menu);
        textImage = (ImageView) findViewById(R.id.layout_customimg_img_src);
        borderFrame = (FrameLayout) findViewById(R.id.layout_customimg_rl_text);
        // Text items have no fix button.
        findViewById(R.id.btnfixpos).setVisibility(View.GONE);

        menuButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_layouttext_menu));
        borderFrame.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_menu_layout_border));
        menuButton.setOnClickListener(this);

        // The menu button is handed to the touch listener, and this item receives the listener's
        // border toggles through onBorderToggled.
        TransformTouchListener touchListener = new TransformTouchListener(menuButton);
        this.setOnTouchListener(touchListener);
        touchListener.setToggleListener(this);

        textPaint.setColor(AppState.selectedColor);
        // The size is in sp, so the pixel size follows both the screen density and the user's font
        // scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
                getResources().getDisplayMetrics()));
        refresh();
    }

    /**
     * Draws the text again with the current paint.
     */
    public void refresh() {
        // top is negative (above the baseline) and bottom positive, so bottom - top is the full
        // line height; top -40 and bottom 10 give a 50-pixel-tall bitmap.
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        // At least 1 because Bitmap.createBitmap rejects a zero width, which an empty string would
        // otherwise measure to.
        int width = Math.max(1, (int) Math.ceil(textPaint.measureText(text)));
        Bitmap bitmap = Bitmap.createBitmap(width, metrics.bottom - metrics.top, Bitmap.Config.ARGB_8888);
        // Drawing at baseline y = -top puts the highest glyph edge at row 0; with top -40 the
        // baseline sits at row 40, leaving 10 rows for descenders.
        new Canvas(bitmap).drawText(text, 0, -metrics.top, textPaint);
        textImage.setImageBitmap(bitmap);
    }

    /**
     * Leaves only the text, for the saved picture.
     */
    public void commit() {
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        menuButton.setVisibility(INVISIBLE);
        borderFrame.setBackgroundDrawable(null);
    }

    @Override
    public void onBorderToggled(boolean hide) {
        // true removes the border; false puts back the same drawable the constructor set.
        borderFrame.setBackgroundDrawable(hide ? null : getResources().getDrawable(R.drawable.item_menu_layout_border));
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on every tap, with this item receiving the chosen action code.
        ItemActionDialog actionDialog = new ItemActionDialog(context);
        actionDialog.setActionListener(this);
        actionDialog.show();
    }

    /**
     * Codes from ItemActionDialog: 0 edit, 1 remove, 2 bring to front, 3 colour, 4 font.
     */
    @Override
    public void onActionSelected(int action) {
        switch (action) {
            case 0:
                // Cancelling the dialog leaves both the text and the bitmap unchanged.
                final EditText input = new EditText(context);
                input.setText(text);
                new AlertDialog.Builder(context).setView(input).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Whatever was typed replaces the text, an empty string included, and the
                        // bitmap is rebuilt at once.
                        text = input.getText().toString();
                        refresh();
                    }
                }).setNegativeButton(android.R.string.cancel, null).create().show();
                break;
            case 1:
                parentLayout.removeView(this);
                break;
            case 2:
                this.bringToFront();
                break;
            case 3:
                new ColorPickerPopup(this, this).show();
                break;
            case 4:
                new FontPickerPopup(this, this).show();
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
