/*
 * Builds a three-view form in code, prefilled from the preferences file named by
 * OfflineVideoSyncManager.PREFS. The button writes the typed code and display id back to that file
 * and then calls syncAndPlay. syncAndPlay takes no arguments, so the saved values are the only
 * input it is handed.
 */
package com.qualetro.webviewonly;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The launcher: the last display's code and id are given here, and the button stores them and
 * starts the offline video.
 */
public final class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = getSharedPreferences(OfflineVideoSyncManager.PREFS, MODE_PRIVATE);
        final OfflineVideoSyncManager manager = new OfflineVideoSyncManager(this);

        final EditText code = new EditText(this);
        code.setHint("Display-Code");
        code.setText(prefs.getString(OfflineVideoSyncManager.KEY_CODE, ""));
        final EditText display = new EditText(this);
        display.setHint("Display-ID");
        display.setInputType(InputType.TYPE_CLASS_NUMBER);
        // 0 means no display was saved, so the field is left empty instead of showing 0.
        final int displayId = prefs.getInt(OfflineVideoSyncManager.KEY_DISPLAY, 0);
        display.setText(displayId > 0 ? String.valueOf(displayId) : "");
        final Button offlineVideo = new Button(this);
        offlineVideo.setText("Offline-Video");
        offlineVideo.setOnClickListener(v -> {
            final String id = display.getText().toString().trim();
            // apply() updates the in-memory preferences at once, so the sync started next already
            // sees these values; an empty id field is stored as 0, the same value read above as no
            // display.
            prefs.edit()
                .putString(OfflineVideoSyncManager.KEY_CODE, code.getText().toString())
                .putInt(OfflineVideoSyncManager.KEY_DISPLAY, id.isEmpty() ? 0 : Integer.parseInt(id))
                .apply();
            manager.syncAndPlay();
        });

        final LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(code);
        form.addView(display);
        form.addView(offlineVideo);
        setContentView(form);
    }
}
