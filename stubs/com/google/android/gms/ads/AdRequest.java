// Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls.
package com.google.android.gms.ads;

/**
 * Stand-in: a request that nothing sends anywhere.
 */
public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
