/*
 * Builds PlayerActivity with an intent carrying a path and checks that its VideoView received
 * exactly that path and is playing after setup. Robolectric's VideoView shadow only records the
 * path and play state, so the path need not name a real file.
 */
package com.qualetro.webviewonly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void playsTheHandedFile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
            .putExtra(OfflineVideoSyncManager.EXTRA_AUTO_VIDEO, "/data/WeMenu/7/current.mp4");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        VideoView view = player.findViewById(R.id.player_view);
        assertEquals("/data/WeMenu/7/current.mp4", shadowOf(view).getVideoPath());
        assertTrue(view.isPlaying());
    }
}
