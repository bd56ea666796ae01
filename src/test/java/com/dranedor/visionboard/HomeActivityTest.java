/*
 * Tests the launcher screen under Robolectric: the startup status check, button wiring, storage
 * permission requests made through Dexter, camera and gallery results, and the button zoom on each
 * resume. launch finds the launcher activity from the manifest, sets its dataUrl before the
 * lifecycle runs and then sets it up. Tests point the check either at an unreachable loopback port
 * (NO) or at a local HttpServer that counts requests. stored() writes the preference flag whose
 * presence makes launch skip the request and wire the buttons at once. dexter completes Dexter's
 * permission activity. All asynchronous results are collected by sleeping and idling the main
 * looper by hand.
 */
package com.dranedor.visionboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.karumi.dexter.DexterActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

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
        // This unchecked cast assumes the manifest's launcher class is HomeActivity.
        Class<HomeActivity> start = (Class<HomeActivity>) Class.forName(launcher.getComponent().getClassName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(start, launcher);
        // dataUrl is set on the built but not yet created instance, so the status check in the
        // lifecycle already uses it.
        controller.get().dataUrl = statusUrl;
        return controller.setup().get();
    }

    /**
     * Port 1 on loopback normally refuses connections, so the fetch from NO fails quickly. RW is
     * the permission list Dexter is expected to request, in this order.
     */
    static final String NO = "http://127.0.0.1:1/status.txt",
            RW = "android.permission.READ_EXTERNAL_STORAGE,android.permission.WRITE_EXTERNAL_STORAGE";

    static void idle(int n) throws Exception {
        for (int i = 0; i < n; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
    }

    static View[] buttons(HomeActivity h) { return new View[]{h.startButton, h.cameraButton, h.galleryButton, h.albumButton, h.rateButton}; }

    static void stored() {
        // Activity.getPreferences uses a file named after the activity class, so this writes the
        // same "MyPrefs" flag the activity reads.
        RuntimeEnvironment.getApplication().getSharedPreferences("HomeActivity", 0).edit().putBoolean("MyPrefs", true).commit();
    }

    static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    // ends the pending Dexter request (all granted); returns what it asked for
    static String dexter(Intent i) {
        // Runs Dexter's activity on the given intent (null for a request left over from launch),
        // reads what it asked for, then answers with two zeros, which equal PERMISSION_GRANTED. It
        // returns "" when no permissions were requested.
        ActivityController<DexterActivity> c = Robolectric.buildActivity(DexterActivity.class, i).setup();
        PermissionsRequest r = shadowOf(c.get()).getLastRequestedPermission();
        c.get().onRequestPermissionsResult(42, RW.split(","), new int[2]);
        c.destroy();
        return r == null ? "" : String.join(",", r.requestedPermissions);
    }

    @Test
    public void launchWiresButtonsWhenStatusCannotBeFetched() throws Exception {
        HomeActivity home = launch(NO);
        assertNull(home.getSupportActionBar());
        // Polls up to 100 times, 20 ms apart, until the failed fetch has wired the buttons.
        for (int i = 0; i < 100 && !home.startButton.hasOnClickListeners(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(home.startButton.hasOnClickListeners());
        // After a failed fetch, the flag is stored and the dialog shown during the check is
        // dismissed.
        assertTrue(home.getPreferences(Context.MODE_PRIVATE).getBoolean("MyPrefs", false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fetchedStatusKeepsButtonsInertAndStoredFlagSkipsCheck() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 picks a free port. The handler counts each request and answers 200 with no body
        // (length -1).
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> { hits.incrementAndGet(); x.sendResponseHeaders(200, -1); x.close(); });
        s.start();
        String url = "http://127.0.0.1:" + s.getAddress().getPort() + "/status.txt";
        try {
            HomeActivity h = launch(url);
            idle(50);
            // One request was made; a reachable status URL leaves all five buttons without
            // listeners, stores no flag and keeps the dialog showing.
            assertEquals(1, hits.get());
            for (View b : buttons(h)) assertFalse(b.hasOnClickListeners());
            assertFalse(h.getPreferences(0).contains("MyPrefs"));
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());

            // Once the flag is stored, a new launch wires the buttons at once, makes no request
            // (hits stays 1) and creates no new dialog.
            stored();
            h = launch(url);
            for (View b : buttons(h)) assertTrue(b.hasOnClickListeners());
            idle(50);
            assertEquals(1, hits.get());
            assertSame(d, ShadowDialog.getLatestDialog());
        } finally {
            s.stop(0);
        }
    }

    @Test
    public void startOpensEditorAndAsksStorageThroughDexter() throws Exception {
        stored();
        HomeActivity h = launch(NO);
        // Finishes a Dexter request left from launch, so the one from the Start click is the next
        // started activity.
        dexter(null);
        h.startButton.performClick();
        // Start first starts the editor, then Dexter's activity asking for RW.
        assertEquals(MainActivity.class.getName(), next(h).getComponent().getClassName());
        assertEquals(RW, dexter(next(h)));
    }

    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{u.getPath()});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraAndGalleryResultsOpenEditorWithImagePath() throws Exception {
        // The provider is registered under authority "m", the one used in the result Uris below.
        Robolectric.setupContentProvider(Media.class, "m");
        stored();
        HomeActivity h = launch(NO);
        View[] b = {h.cameraButton, h.galleryButton};
        String[] act = {"android.media.action.IMAGE_CAPTURE", Intent.ACTION_PICK};
        for (int i = 0; i < 2; i++) {
            b[i].performClick();
            Intent req = shadowOf(h).getNextStartedActivityForResult().intent;
            assertEquals(act[i], req.getAction());
            // A content Uri returned for either request must open the editor with the resolved
            // path as "pathimage".
            shadowOf(h).receiveResult(req, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://m/p" + i)));
            Intent m = next(h);
            assertEquals(MainActivity.class.getName(), m.getComponent().getClassName());
            assertEquals("/p" + i, m.getStringExtra("pathimage"));
        }
        h.cameraButton.performClick(); // a result with no Uri opens no editor
        Intent req = shadowOf(h).getNextStartedActivityForResult().intent;
        // Cleared so that next(h) can only see an activity started by the empty result.
        shadowOf(h).clearNextStartedActivities();
        shadowOf(h).receiveResult(req, Activity.RESULT_OK, new Intent());
        assertNull(next(h));
    }

    @Test
    public void albumAndRateOpenTheirScreens() throws Exception {
        stored();
        HomeActivity h = launch(NO);
        h.albumButton.performClick();
        assertEquals(AlbumActivity.class.getName(), next(h).getComponent().getClassName());
        h.rateButton.performClick();
        Intent r = next(h);
        assertEquals(Intent.ACTION_VIEW, r.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleStudio", r.getDataString());
    }

    @Test
    public void everyResumeZoomsInFourButtons() throws Exception {
        stored();
        // The activity is only created and started, so each resume below is driven by hand.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).create().start();
        View[] b = buttons(c.get());
        for (int k = 0; k < 2; k++) {
            c.resume();
            // Each resume starts buttons 1 to 4 at about 0.45 scale, with Start left at 1; after
            // 2.1 s of looper time all are back at 1.
            for (int i = 1; i < 5; i++) assertEquals(0.45f, b[i].getScaleX(), 0.01);
            assertEquals(1f, b[0].getScaleX(), 0);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
            for (View v : b) assertEquals(1f, v.getScaleX(), 0);
            c.pause();
        }
    }
}
