package com.dranedor.visionboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Starts the activity the manifest names as MAIN/LAUNCHER, with its status check pointed at
     * statusUrl on this machine.
     */
    @SuppressWarnings("unchecked")
    static HomeActivity launch(String statusUrl) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<HomeActivity> start = (Class<HomeActivity>) Class.forName(launcher.getComponent().getClassName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(start, launcher);
        controller.get().dataUrl = statusUrl;
        return controller.setup().get();
    }

    @Test
    public void launchWiresButtonsWhenStatusCannotBeFetched() throws Exception {
        HomeActivity home = launch("http://127.0.0.1:1/status.txt");
        for (int i = 0; i < 100 && !home.startButton.hasOnClickListeners(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(home.startButton.hasOnClickListeners());
        assertTrue(home.getPreferences(Context.MODE_PRIVATE).getBoolean("MyPrefs", false));
    }
}
