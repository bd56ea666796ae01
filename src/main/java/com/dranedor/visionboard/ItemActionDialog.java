/*
 * Untitled dialog offering five actions on an item. A tap reports a code to the listener and
 * closes the dialog: 0 edit, 1 remove, 2 bring to front, 3 color, 4 font.
 */
package com.dranedor.visionboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class ItemActionDialog extends Dialog implements View.OnClickListener {

    public interface OnActionSelectedListener {
        void onActionSelected(int action);
    }

    private LinearLayout editButton;
    private LinearLayout fontButton;
    private LinearLayout colorButton;

    private LinearLayout removeButton;
    private LinearLayout bringToFrontButton;

    private OnActionSelectedListener actionListener;

    public ItemActionDialog(Context context) {
        super(context);
    }

    /**
     * Must be set before the dialog is shown, because onClick calls the listener with no null
     * check.
     */
    public void setActionListener(OnActionSelectedListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        if (v == editButton) {
            actionListener.onActionSelected(0);
        }

        if (v == removeButton) {
            actionListener.onActionSelected(1);
        }

        if (v == bringToFrontButton) {
            actionListener.onActionSelected(2);
        }

        if(v == colorButton) {
            actionListener.onActionSelected(3);
        }

        if(v == fontButton) {
            actionListener.onActionSelected(4);
        }

        // Dismisses after any click, including one that matched none of the buttons.
        this.dismiss();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        removeButton = (LinearLayout) findViewById(R.id.btnRemove);
        bringToFrontButton = (LinearLayout) findViewById(R.id.btnBringtoFront);
        editButton = (LinearLayout) findViewById(R.id.btnEdit);
        colorButton = (LinearLayout) findViewById(R.id.btnColor);
        fontButton = (LinearLayout) findViewById(R.id.btnFont);

        removeButton.setOnClickListener(this);
        bringToFrontButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceStateBundle) {
        super.onCreate(savedInstanceStateBundle);
        // requestWindowFeature must come before setContentView, or the window throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_textview_action);
    }
}
