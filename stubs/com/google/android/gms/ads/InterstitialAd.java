// Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in: no ad ever loads, so isLoaded answers false and show does nothing.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
