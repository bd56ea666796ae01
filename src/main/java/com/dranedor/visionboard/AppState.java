/*
 * Holds process-wide static state that several screens share: result and cached bitmaps, the
 * chosen text color, a tag string, a Handler that TransformTouchListener messages on every drag
 * move, ad placement ids and one interstitial ad. Static helpers load a bitmap from the app's
 * assets and create interstitial and banner ads through the Google Mobile Ads library.
 */
package com.dranedor.visionboard;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;

public class AppState {
    public static Bitmap resultBitmap;
    public static Bitmap cachedBitmap;
    public static int selectedColor = Color.WHITE;
    public static String photoTag = "PHOTO";
    /**
     * Must be set before any sticker is dragged, because TransformTouchListener calls
     * sendEmptyMessage(0) on it for each ACTION_MOVE, and a null here throws on the first move.
     */
    public static Handler handler;

    public static boolean isReady;
    public static String adIdPrimary = "YOUR_PRIMARY_PLACEMENT_ID";
    public static String adIdSecondary = "YOUR_SECONDARY_PLACEMENT_ID";


    private static InterstitialAd interstitialAd;

    public AppState() {
    }


    /**
     * Returns null when the asset cannot be opened; a stream that opens but does not decode also
     * gives null from decodeStream. A failure to close is ignored because the bitmap is already
     * decoded by then.
     */
    public static Bitmap loadAssetBitmap(Context context, String name) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(name);
        } catch (IOException e) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
        }
        return bitmap;
    }


    /**
     * Each call replaces the one shared interstitial, so loadAdRequest, which reads the static
     * field, always loads the newest instance.
     */
    public static InterstitialAd createInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));

        loadAdRequest();

        return interstitialAd;
    }

    private static void loadAdRequest() {
        AdRequest interstitialAdRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        interstitialAd.loadAd(interstitialAdRequest);
    }

    /**
     * The banner takes both its view context and its unit id from the container. It is appended
     * after the container's existing children once its load has been requested.
     */
    public static void addBannerAd(LinearLayout container) {
        AdView adView = new AdView(container.getContext());
        adView.setAdUnitId(container.getContext().getString(R.string.banner_ad_unit_id));
        adView.setAdSize(AdSize.BANNER);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        container.addView(adView);

    }
}
