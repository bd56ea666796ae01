/*
 * Lists every file in the assets "fonts" folder in a two-column grid. Each cell shows the file
 * name without its extension, drawn in that font. Tapping a cell loads that typeface into the
 * editor's textPaint, refreshes the editor and closes the popup. Font names are read once in the
 * constructor, before the adapter is attached, and the inner adapter reads the outer fontNames
 * list directly. As with the color popup, the visible window is the inner popup field, opened
 * through show().
 */
package com.dranedor.visionboard;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontPickerPopup extends PopupWindow {
    private PopupWindow popup;
    private View anchor;
    Context context;
    ItemEditor editor;
    int selectedIndex=-1;
    private RecyclerView fontList;
    private FontAdapter fontAdapter;
    private List<String> fontNames=new ArrayList<String>();


    public FontPickerPopup(View anchorView, final ItemEditor editor) {
        this.editor=editor;
        this.anchor = anchorView;
        this.context = anchorView.getContext();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.font_piker_layout, null);

        popup = new PopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setContentView(root);
        fontList=(RecyclerView)root.findViewById(R.id.recycleView);

        GridLayoutManager fontListLayoutManager=new GridLayoutManager(this.context,2);
        fontList.setLayoutManager(fontListLayoutManager);
        // fontNames is filled only once, during construction, so the item count never changes
        // after the adapter is attached.
        fontList.setHasFixedSize(true);
        fontAdapter=new FontAdapter(context);
        // If listing fails, the error is printed and the grid stays empty, because getItemCount
        // reports the size of fontNames.
        try {
            loadFontNames();
        } catch (IOException e) {
            e.printStackTrace();
        }

        fontList.setAdapter(fontAdapter);

    }

    /**
     * Appends names in the order AssetManager.list returns them; a second call would add every
     * name again.
     */
    private void loadFontNames() throws IOException {
        AssetManager assetManager=context.getAssets();
        String[] fileNames=assetManager.list("fonts");
        for(int i=0;i<fileNames.length;i++){
            fontNames.add(fileNames[i]);
        }
    }


    public void show() {
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }



    class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder>{

        Context context;
        public FontAdapter(Context context){
            this.context=context;
        }


        @Override
        public int getItemCount() {
            return fontNames.size();
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return createFontViewHolder(parent, i);
        }

        @Override
        public void onBindViewHolder(FontViewHolder fontViewHolder, int i) {

            bindFontItem(fontViewHolder, i);
        }


        public void bindFontItem(final FontViewHolder itemHolder,final int position){
            // Cuts at the last dot, so "Bold.ttf" shows "Bold" and "a.b.ttf" shows "a.b". Every
            // file in the folder must contain a dot, because lastIndexOf returns -1 otherwise and
            // substring throws.
            itemHolder.titleText.setText(fontNames.get(position).substring(0,fontNames.get(position).lastIndexOf(".")));
            // A new Typeface is built from the asset on every bind, and again when the cell is
            // clicked.
            Typeface typeface= Typeface.createFromAsset(this.context.getAssets(),"fonts/"+fontNames.get(position));
            itemHolder.titleText.setTypeface(typeface);

            itemHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time; because the list never changes, it
                    // still names the same font file.
                    editor.textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/"+fontNames.get(position)));
                    editor.refresh();
                    FontPickerPopup.this.popup.dismiss();
                }
            });
        }

        public FontViewHolder createFontViewHolder(ViewGroup parent, int i) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_item, parent, false);
            return new FontViewHolder(root);
        }


        /**
         * Keeps the title text and the whole cell view; the cell view receives the click listener.
         */
        class FontViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            View root;
            public FontViewHolder(View itemView) {
                super(itemView);



                titleText=(TextView)itemView.findViewById(R.id.txtTitle);

                this.root=itemView;
            }
        }

    }
}
