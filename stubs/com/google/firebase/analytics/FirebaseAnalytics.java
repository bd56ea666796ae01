// Stand-in for Firebase Analytics, which no registry here serves: only the members the app calls.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in: one instance per process; it records and sends nothing.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
