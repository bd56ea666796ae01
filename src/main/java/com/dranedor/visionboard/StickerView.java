/*
 * A draggable, pinchable image placed inside a parent RelativeLayout. It is built from an image, a
 * border frame, a menu button and an optional fix button. Touches go to a TransformTouchListener,
 * which moves, scales and rotates the whole view, toggles the menu and border on a short press,
 * and reports each release so the layer listener can mark this view as selected. The menu button
 * opens a StickerActionDialog whose choice is handled in onAction. The fix button hides all
 * controls and removes touch handling.
 */
package com.dranedor.visionboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class StickerView  extends RelativeLayout implements View.OnClickListener,
        StickerActionDialog.OnActionListener,TransformTouchListener.OnToggleListener,TouchCallback{



    private boolean showFixButton=false;
    private Context context;
    private ImageView fixButton;
    private ImageView menuButton;
    private FrameLayout borderFrame;
    private ImageView imageView;
    private int minWidth, minHeight;
    private RelativeLayout parentLayout;



    private LayerListener layerListener;


    /**
     * The fields must be set before init, because init reads showFixButton to set the fix button's
     * visibility. The two-argument constructor on its own never runs init, so the child views stay
     * unset.
     */
    public StickerView(Context context, int minWidth, int minHeight, RelativeLayout parentLayout
           ,  boolean showFixButton ) {
        this(context,null);

        this.parentLayout = parentLayout;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.showFixButton=showFixButton;

        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    /**
     * w - (w - minWidth - 10) reduces to minWidth + 10, so with minWidth 200 the width becomes 210
     * whatever w is; height works the same way. A wide but short image gets width 300 and a
     * wrapped height. Any image narrower than minWidth gets height 300 and a wrapped width.
     */
    private void resize(int w, int h) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (w >= minWidth && h >= minHeight) {
            params.width = w - (w - minWidth - 10);
            params.height = h - (h - minHeight - 10);
        } else if (w >= minWidth && h < minHeight) {
            params.width = 300;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = 300;
        }

        imageView.setLayoutParams(params);

    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sticker_item_layout, this, true);

        menuButton = (ImageView) findViewById(R.id.layout_customimg_img_menu);
        imageView = (ImageView) findViewById(R.id.layout_customimg_img_src);
        // Both 500 minimums apply to the image view itself, in pixels.
        imageView.setMinimumWidth(500);
        imageView.setMinimumHeight(500);

        
        fixButton =(ImageView)findViewById(R.id.btnfixpos);
        fixButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_fix));
        fixButton.setOnClickListener(this);
        
        borderFrame = (FrameLayout) findViewById(R.id.layout_customimg_rl_text);

        fixButton.setVisibility(showFixButton?View.VISIBLE:View.INVISIBLE);




        menuButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_layouttext_menu));
        borderFrame.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_menu_layout_border));

        // menuButton is passed as the listener's menuIcon, so it is counter-rotated and its
        // visibility is toggled by presses.
        TransformTouchListener touchListener = new TransformTouchListener(menuButton);
        this.setOnTouchListener(touchListener);
        touchListener.setCallback(this);
        touchListener.setToggleListener(this);


        menuButton.setOnClickListener(this);

           invalidate();
    }



    /**
     * Removing the touch listener stops dragging, pinching and the short-press toggle together.
     */
    public void disableDrag() {
        this.setOnTouchListener(null);
    }



    @Override
    public void onAction(int action) {
        // Codes come from StickerActionDialog. Code 1 raises this view above its siblings, and
        // code 2 replaces the image with a processed copy of what is currently drawn. Any other
        // code removes this view from parentLayout.
        switch (action) {
            case 1:
                this.bringToFront();
                break;
            case 2:
                // getDrawingCache gives a bitmap only while caching is on, so caching is enabled
                // around the capture and switched off again before the result is set.
                imageView.setDrawingCacheEnabled(true);
                Bitmap converted = BitmapEffects.applyEffect(imageView.getDrawingCache(), 2);
                imageView.setDrawingCacheEnabled(false);
                imageView.setImageBitmap(converted);
                break;
            default:
                parentLayout.removeView(this);
        }
    }







    
    @Override
    public void onBorderToggled(boolean hide) {
        // true removes the border background; false puts the border drawable back.
        borderFrame.setBackgroundDrawable(hide ? null : getResources().getDrawable(R.drawable.item_menu_layout_border));
    }

    /**
     * Unlike the press toggle, this also hides both buttons; the fix button calls it.
     */
    public void hideControls() {
        borderFrame.setBackgroundDrawable(null);
        menuButton.setVisibility(INVISIBLE);
        fixButton.setVisibility(INVISIBLE);
    }

    @Override
    public void onTouchReleased() {
        if (layerListener != null) {
            layerListener.setSelectedLayer(this);
        }
    }
    
    /**
     * Returns the image view's drawing cache, which is the image as drawn at its current layout
     * size rather than the source bitmap.
     */
    public Bitmap getBitmap() {
        imageView.setDrawingCacheEnabled(true);
        return imageView.getDrawingCache();
    }

    @Override
    public void onClick(View v) {

            // The fix button locks the sticker in place. Any other click opens the action dialog;
            // in init, the only other view given this listener is the menu button.
            if(v==fixButton){
                hideControls();
                this.setOnTouchListener(null);
            }
            else{
                StickerActionDialog actionDlg = new StickerActionDialog(context);
                actionDlg.setOnActionListener(this);
                actionDlg.show();
            }
    }

    
    /**
     * Resizes only when the drawable's intrinsic height reaches minHeight or its intrinsic width
     * reaches minWidth; smaller images keep their layout size. Any exception, such as a null
     * drawable, is swallowed.
     */
    public void setImageAssets(int resource) {
        try {
            imageView.setImageResource(resource);
            if (imageView.getDrawable().getIntrinsicHeight() >= minHeight || imageView.getDrawable().getIntrinsicWidth() >= minWidth) {
                int w = imageView.getDrawable().getIntrinsicWidth();
                int h = imageView.getDrawable().getIntrinsicHeight();
                resize(w, h);
            }
        } catch (Exception e) {

        }
    }
    
    public void setImageBitmap(Bitmap bitmap) {
        try {
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The listener gets setSelectedLayer(this) on each touch release; passing null turns this off,
     * since onTouchReleased checks for null.
     */
    public void setLayerListener(LayerListener listener) {
        this.layerListener = listener;
    }
    
}
