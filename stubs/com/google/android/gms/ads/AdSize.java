// Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls.
package com.google.android.gms.ads;

/**
 * Stand-in: the banner size constant.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
