/*
 * Shows the VideoView from player_activity_main and starts it on the path passed in
 * EXTRA_AUTO_VIDEO; the path is used as given, with no check that it exists.
 */
package com.qualetro.webviewonly;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video file whose path OfflineVideoSyncManager hands over as EXTRA_AUTO_VIDEO.
 */
public final class PlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity_main);
        final VideoView player = findViewById(R.id.player_view);
        player.setVideoPath(getIntent().getStringExtra(OfflineVideoSyncManager.EXTRA_AUTO_VIDEO));
        player.start();
    }
}
