/*
 * Shows a focusable popup, centred on the anchor's window, holding a color wheel linked to an SV
 * bar, an opacity bar, a saturation bar and a value bar. Each change on the wheel recolors the
 * editor's textPaint and refreshes the editor at once. The button stores the final color in
 * AppState.selectedColor and closes the popup. Although the class extends PopupWindow, it shows a
 * separate inner popup, so it must be opened through show() and not through the inherited show
 * methods.
 */
package com.dranedor.visionboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

public class ColorPickerPopup extends PopupWindow {

    private PopupWindow popup;
    private View anchor;
    int selectedColor=Color.WHITE;
    Context context;
    ItemEditor editor;

    public ColorPickerPopup(View anchorView, final ItemEditor editor) {
        this.editor=editor;
        this.anchor = anchorView;
        this.context = anchorView.getContext();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so layout params on the root tag are not applied; the
        // WRAP_CONTENT width and height set on the popup size it instead.
        View root = inflater.inflate(R.layout.color_picker_layout, null);

        popup = new PopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes key focus and the back key can dismiss it.
        popup.setFocusable(true);
        popup.setContentView(root);
        final ColorPicker picker = (ColorPicker) root.findViewById(R.id.picker);
        SVBar svBar = (SVBar) root.findViewById(R.id.svbar);
        OpacityBar opacityBar = (OpacityBar) root.findViewById(R.id.opacitybar);
        SaturationBar saturationBar = (SaturationBar) root.findViewById(R.id.saturationbar);
        ValueBar valueBar = (ValueBar) root.findViewById(R.id.valuebar);


        Button btnGetColor=(Button)root.findViewById(R.id.btnGetColor);
        btnGetColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.selectedColor=picker.getColor();
                popup.dismiss();
            }
        });

        // Linking the bars makes a change on any of them update the wheel's color, which then
        // reaches the listener below.
        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);

        picker.setOldCenterColor(picker.getColor());
        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // This is a live preview. The paint changes on every move, but only the button
                // writes AppState.selectedColor, so closing the popup another way leaves the paint
                // recolored while the stored color stays as it was.
                editor.textPaint.setColor(picker.getColor());
                editor.refresh();
            }
        });

      //  To turn of showing the old color
          picker.setShowOldCenterColor(false);
    }


    public void show() {
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
