/*
 * Drives MainActivity end to end under Robolectric against TvboxService, which answers from
 * display folders in a temp directory. Each test writes folders with display(), types a code and
 * id through sync(), and reads the outcome as the intent that starts PlayerActivity, a toast or a
 * dialog. Server and folder are static and shared, so the tests use separate display ids.
 */
package com.qualetro.webviewonly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.TvboxService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static File displays;
    private static HttpServer service;

    @BeforeClass
    public static void startService() throws Exception {
        displays = Files.createTempDirectory("displays").toFile();
        service = TvboxService.start(displays, 0);
        System.setProperty("wemenu.endpoint",
            "http://127.0.0.1:" + service.getAddress().getPort() + "/api/tvbox_video_manifest.php");
    }

    @Test
    public void launcherShowsTheLastDisplay() {
        final Application app = RuntimeEnvironment.getApplication();
        prefs().edit().putString(OfflineVideoSyncManager.KEY_CODE, "geheim")
            .putInt(OfflineVideoSyncManager.KEY_DISPLAY, 7).apply();
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        final ViewGroup form = form(Robolectric.buildActivity(MainActivity.class, launch).setup().get());
        assertEquals("geheim", ((EditText) form.getChildAt(0)).getText().toString());
        assertEquals("7", ((EditText) form.getChildAt(1)).getText().toString());
    }

    @Test
    public void typedDisplayPlaysItsVideo() throws Exception {
        final File video = display(7, "geheim", "video 7");
        final String played = played(sync("geheim", "7"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(played).toPath()));
        // The stub reports video.lastModified() as the revision, so after a sync the revision
        // stored for display 7 must equal that timestamp as a string.
        assertEquals(String.valueOf(video.lastModified()), prefs().getString("offline_video_revision_7", ""));
    }

    @Test
    public void checksEndInToastOrDialog() throws Exception {
        // Three failures in order: an empty code and id give a toast; a code that does not match
        // display 8's code file gives ok false; the right code with no video.mp4 gives has_video
        // false.
        sync("", "");
        assertEquals("Zuerst ein Display verbinden.", ShadowToast.getTextOfLatestToast());
        display(8, "geheim", null);
        sync("falsch", "8");
        assertEquals("Display wurde nicht erkannt.", dialogMessage());
        sync("geheim", "8");
        assertEquals("F\u00fcr dieses Display wird das Video noch erzeugt.", dialogMessage());
    }

    @Test
    public void videoIsDownloadedOnlyWhenChanged() throws Exception {
        final File video = display(9, "geheim", "video 9");
        final File played = new File(played(sync("geheim", "9")));
        // Marks the played file; an unneeded second download would overwrite it and change this
        // timestamp.
        played.setLastModified(1000);
        assertEquals(played.getPath(), played(sync("geheim", "9")));
        assertEquals(1000, played.lastModified());

        // New content changes the SHA-256 the stub reports, so the next sync must rewrite the file
        // at the same path.
        Files.write(video.toPath(), "video 9, neu".getBytes());
        assertEquals(played.getPath(), played(sync("geheim", "9")));
        assertArrayEquals("video 9, neu".getBytes(), Files.readAllBytes(played.toPath()));
    }

    @Test
    public void withoutTheServiceAnEarlierVideoPlays() throws Exception {
        display(10, "geheim", "video 10");
        final String earlier = played(sync("geheim", "10"));
        final int port = service.getAddress().getPort();
        // stop(0) closes the server at once, so manifest requests fail. Display 10 must then fall
        // back to its earlier download, and display 11, never synced, ends in a dialog.
        service.stop(0);
        try {
            assertEquals(earlier, played(sync("geheim", "10")));
            sync("geheim", "11");
            assertEquals("Offline-Video nicht bereit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        } finally {
            // Restarted on the same port because wemenu.endpoint still names it, and in finally so
            // later tests have a service even if an assertion fails.
            service = TvboxService.start(displays, port);
        }
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(OfflineVideoSyncManager.PREFS, 0);
    }

    /**
     * The code is written with a trailing newline, which the stub trims before comparing; with a
     * null video no file is written, but its File is still returned.
     */
    private static File display(int id, String code, String video) throws Exception {
        final File folder = new File(displays, String.valueOf(id));
        folder.mkdirs();
        Files.write(new File(folder, "code").toPath(), (code + "\n").getBytes());
        final File file = new File(folder, "video.mp4");
        if (video != null) Files.write(file.toPath(), video.getBytes());
        return file;
    }

    private static ViewGroup form(MainActivity main) {
        return (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Types the display into MainActivity, clicks, and idles the main looper once the sync thread is done. */
    static MainActivity sync(String code, String displayId) throws InterruptedException {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewGroup form = form(main);
        ((EditText) form.getChildAt(0)).setText(code);
        ((EditText) form.getChildAt(1)).setText(displayId);
        form.getChildAt(2).performClick();
        // The sync thread is found by name; if none is running, nothing is joined, and each join
        // waits at most 60 seconds.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("wemenu-video-sync")) thread.join(60000);
        }
        // Runs what the sync posted to the main thread, such as starting PlayerActivity or showing
        // a toast or dialog, before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String played(MainActivity main) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once; if nothing was started, the next line fails.
        final Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra(OfflineVideoSyncManager.EXTRA_AUTO_VIDEO);
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
