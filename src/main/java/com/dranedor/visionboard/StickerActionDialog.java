/*
 * Dialog that offers three sticker actions and reports the tapped one to a listener as 0 for
 * remove, 1 for bring to front and 2 for vertical flip, then closes. onCreate sets the layout,
 * which triggers onContentChanged, where the buttons are found and wired. A listener must be set
 * before the first tap.
 */
package com.dranedor.visionboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class StickerActionDialog extends Dialog implements View.OnClickListener {
    private LinearLayout removeButton;
    private LinearLayout bringToFrontButton;
    private LinearLayout flipVerticalButton;
    private OnActionListener listener;

    public StickerActionDialog(Context context) {
        super(context);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        removeButton = (LinearLayout) findViewById(R.id.btnRemove);
        bringToFrontButton = (LinearLayout) findViewById(R.id.btnBringtoFront);
        flipVerticalButton = (LinearLayout) findViewById(R.id.btnVflip);
        removeButton.setOnClickListener(this);
        bringToFrontButton.setOnClickListener(this);
        flipVerticalButton.setOnClickListener(this);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity; a tap on any other view sends no action but still closes
        // the dialog.
        if (view == removeButton) {
            listener.onAction(0);
        }
        if (view == bringToFrontButton) {
            listener.onAction(1);
        }
        if (view == flipVerticalButton) {
            listener.onAction(2);
        }
        dismiss();
    }

    public interface OnActionListener {
        public void onAction(int action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sticker_action);
    }
}
