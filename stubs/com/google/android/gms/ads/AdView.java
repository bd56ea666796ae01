// Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in: an empty banner view; loadAd never fills it, since no ad is ever served.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * No ad is ever shown, so the banner takes no room (a plain View would fill all the room its
     * parent offers).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
