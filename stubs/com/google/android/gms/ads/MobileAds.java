// Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in: initialisation does nothing, since no ad is ever served.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
