/*
 * Checks helper library code: every ViewPropertyCompat setter, found by reflection, must change
 * the View property its matching getter reads. It also checks that AppState loads asset bitmaps,
 * adds a banner ad view to a layout and creates an interstitial that is not yet loaded.
 */
package com.dranedor.visionboard;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.view.compat.ViewPropertyCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void viewPropertyCompatSettersReachTheView() throws Exception {
        View v = new View(ctx);
        String[] ps = {"Alpha", "PivotX", "PivotY", "Rotation", "RotationX", "RotationY", "ScaleX", "ScaleY",
                "TranslationX", "TranslationY"};
        for (int i = 0; i < ps.length; i++) {
            // Each property gets its own value i + 0.5, so a setter that writes the wrong property
            // fails; the boxed Float returned by the getter must equal it exactly.
            ViewPropertyCompat.class.getMethod("set" + ps[i], View.class, float.class).invoke(null, v, i + 0.5f);
            assertEquals(ps[i], i + 0.5f, View.class.getMethod("get" + ps[i]).invoke(v));
        }
    }

    @Test
    public void appStateAssetsAndAds() {
        // The asset decodes at 270x480, while a missing asset path must give null rather than
        // throw.
        Bitmap b = AppState.loadAssetBitmap(ctx, "magazine/1/1.png");
        assertEquals("270x480", b.getWidth() + "x" + b.getHeight());
        assertNull(AppState.loadAssetBitmap(ctx, "magazine/none.png"));
        LinearLayout l = new LinearLayout(ctx);
        AppState.addBannerAd(l);
        // The banner must be added as the layout's first child.
        assertTrue(l.getChildAt(0) instanceof AdView);
        assertFalse(AppState.createInterstitialAd(ctx).isLoaded());
    }
}
