/*
 * Application subclass whose onCreate adds nothing to the platform's.
 */
package com.dranedor.visionboard;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
