/*
 * Runs one launcher sync with the code and display taken from system properties, then prints the
 * outcome instead of asserting. If an activity was started, it prints the player's path and
 * playing state; otherwise it prints the latest dialog's message or, failing that, the latest
 * toast's text.
 */
package com.qualetro.webviewonly;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric, its host here, as the README shows: types -Dcode and -Ddisplay
 * into MainActivity, clicks "Offline-Video" and opens what it starts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Unset properties become empty strings, the case MainActivityTest expects to end in the
        // toast asking to connect a display first.
        final MainActivity main = MainActivityTest.sync(System.getProperty("code", ""), System.getProperty("display", ""));
        final Intent started = shadowOf(main).getNextStartedActivity();
        if (started != null) {
            // setup() runs onCreate, so playback has already been started when isPlaying is read.
            final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
            final VideoView view = player.findViewById(R.id.player_view);
            System.out.println("PlayerActivity plays " + shadowOf(view).getVideoPath() + ": " + view.isPlaying());
        } else if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        } else {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
