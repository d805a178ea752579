/*
 * Downloads the video for the display last saved in shared preferences and opens PlayerActivity
 * with the file's local path. syncAndPlay checks the saved code and display id on the UI thread,
 * shows a progress dialog that cannot be cancelled, and hands the work to performSync on a
 * background thread. performSync fetches a JSON manifest and uses its revision and SHA-256 to
 * decide whether the stored file is current. If it is not, it downloads a new copy through a
 * temporary file, then returns to the UI thread to dismiss the dialog and start the player or show
 * the error. The per-display revision is written only after a download completes without throwing.
 */
package com.qualetro.webviewonly;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONObject;

final class OfflineVideoSyncManager {

    /**
     * Intent extra that carries the absolute path of the video file to play.
     */
    static final String EXTRA_AUTO_VIDEO = "wemenu_auto_video";

    static final String PREFS = "wemenu_tvbox";
    static final String KEY_CODE = "last_display_code";
    static final String KEY_DISPLAY = "last_display_id";
    /**
     * The display id is appended to this prefix, for example "offline_video_revision_7", so each
     * display keeps its own last downloaded revision.
     */
    private static final String KEY_REVISION_PREFIX = "offline_video_revision_";
    /**
     * The system property wemenu.endpoint overrides the default manifest address.
     */
    private static final String ENDPOINT = System.getProperty("wemenu.endpoint",
        "https://tvbox-service.example/api/tvbox_video_manifest.php");

    private final Activity activity;
    private final SharedPreferences prefs;

    OfflineVideoSyncManager(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    /**
     * Needs a non-blank code and a positive display id, otherwise it shows a toast and starts no
     * network work. The dialog is built here on the UI thread, and the worker thread only touches
     * it through runOnUiThread.
     */
    void syncAndPlay() {
        final String code = prefs.getString(KEY_CODE, "");
        final int displayId = prefs.getInt(KEY_DISPLAY, 0);
        if (code == null || code.trim().isEmpty() || displayId <= 0) {
            Toast.makeText(activity, "Zuerst ein Display verbinden.", Toast.LENGTH_LONG).show();
            return;
        }

        final AlertDialog progress = new AlertDialog.Builder(activity)
            .setTitle("Offline-Video")
            .setMessage("Aktuelle Display-Daten werden gepr\u00fcft \u2026")
            .setCancelable(false)
            .create();
        progress.show();

        // The code is trimmed here, so whitespace around the stored value is not sent to the
        // server.
        new Thread(() -> performSync(code.trim(), displayId, progress), "wemenu-video-sync").start();
    }

    private void performSync(String code, int displayId, AlertDialog progress) {
        final File video = currentFile(displayId);
        try {
            // The timestamp parameter keeps intermediate caches from serving a stale manifest.
            final String manifestUrl = ENDPOINT + "?display_id=" + displayId
                + "&code=" + URLEncoder.encode(code, "UTF-8")
                + "&_=" + System.currentTimeMillis();
            // A body that is not JSON raises JSONException, which is not an IOException, so it
            // never triggers the offline fallback below.
            final JSONObject manifest = new JSONObject(readUrl(manifestUrl));
            if (!manifest.optBoolean("ok", false)) {
                throw new Exception("Display wurde nicht erkannt.");
            }
            if (!manifest.optBoolean("has_video", false)) {
                throw new Exception("F\u00fcr dieses Display wird das Video noch erzeugt.");
            }

            final String revision = manifest.optString("revision", "");
            // Lower-cased so it compares equal to the lower-case hex that fileSha256 produces.
            final String expectedSha = manifest.optString("sha256", "").toLowerCase();
            final String oldRevision = prefs.getString(KEY_REVISION_PREFIX + displayId, "");
            // The local file is reused only when it exists, is non-empty, and the manifest
            // revision is non-empty and equals the stored one; the hash is then checked if the
            // manifest gives one. For example, stored "r5", manifest "r5" and no sha256 means
            // reuse without hashing. An empty manifest revision always forces a download, and
            // short-circuiting means the file is hashed only when the revisions match.
            final boolean upToDate = video.isFile()
                && video.length() > 0
                && !revision.isEmpty()
                && revision.equals(oldRevision)
                && (expectedSha.isEmpty() || expectedSha.equals(fileSha256(video)));

            if (!upToDate) {
                activity.runOnUiThread(() -> progress.setMessage("Neue Daten gefunden. Das aktuelle Full-HD-Video wird geladen \u2026"));
                download(manifest.getString("download_url"), video, expectedSha);
                // Saved only after download returns normally, so a failed download keeps the old
                // revision and the next sync tries again.
                prefs.edit().putString(KEY_REVISION_PREFIX + displayId, revision).apply();
            }

            activity.runOnUiThread(() -> {
                progress.dismiss();
                Intent intent = new Intent(activity, PlayerActivity.class);
                intent.putExtra(EXTRA_AUTO_VIDEO, video.getAbsolutePath());
                activity.startActivity(intent);
            });
        } catch (Exception e) {
            activity.runOnUiThread(() -> {
                progress.dismiss();
                // Without network, fall back to the previously downloaded video if there is one.
                if (video.isFile() && video.length() > 0 && isNetworkFailure(e)) {
                    Intent intent = new Intent(activity, PlayerActivity.class);
                    intent.putExtra(EXTRA_AUTO_VIDEO, video.getAbsolutePath());
                    activity.startActivity(intent);
                    return;
                }
                new AlertDialog.Builder(activity)
                    .setTitle("Offline-Video nicht bereit")
                    .setMessage(e.getMessage() == null ? "Synchronisierung fehlgeschlagen." : e.getMessage())
                    .setPositiveButton("OK", null)
                    .show();
            });
        }
    }

    private File currentFile(int displayId) {
        // Each display gets its own folder under the app's external movies directory, and the
        // result of mkdirs is not checked.
        File directory = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "WeMenu/" + displayId);
        if (!directory.exists()) directory.mkdirs();
        return new File(directory, "current.mp4");
    }

    private static String readUrl(String url) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        connection.setUseCaches(false);
        connection.setRequestProperty("Cache-Control", "no-cache");
        // getInputStream throws IOException for HTTP error statuses, which feeds the
        // network-failure fallback. Each chunk is decoded as UTF-8 and appended.
        try (final InputStream input = new BufferedInputStream(connection.getInputStream())) {
            final byte[] buffer = new byte[8192];
            final StringBuilder builder = new StringBuilder();
            int read;
            while ((read = input.read(buffer)) >= 0) {
                builder.append(new String(buffer, 0, read, "UTF-8"));
            }
            return builder.toString();
        } finally {
            connection.disconnect();
        }
    }

    private static void download(String downloadUrl, File target, String expectedSha) throws Exception {
        // The download goes to a .part file beside the target, so an interrupted transfer does not
        // overwrite current.mp4. Reads may take up to 120 s, against 20 s for the manifest.
        final File temp = new File(target.getParentFile(), "current.mp4.part");
        final HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(120000);
        connection.setUseCaches(false);
        try (final InputStream input = new BufferedInputStream(connection.getInputStream());
             final FileOutputStream output = new FileOutputStream(temp)) {
            final byte[] buffer = new byte[131072];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }
            // Forces the bytes to disk before the file is checked and renamed.
            output.getFD().sync();
        } finally {
            connection.disconnect();
        }

        // An empty file, or a hash that differs from a non-empty expected hash, removes the
        // partial file and fails the sync.
        if (temp.length() <= 0 || (!expectedSha.isEmpty() && !expectedSha.equals(fileSha256(temp)))) {
            temp.delete();
            throw new Exception("Videodatei ist unvollst\u00e4ndig oder besch\u00e4digt.");
        }
        // The old file is removed first so that renameTo can take its name.
        if (target.exists() && !target.delete()) {
            temp.delete();
            throw new Exception("Altes Video konnte nicht ersetzt werden.");
        }
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new Exception("Neues Video konnte nicht aktiviert werden.");
        }
    }

    private static String fileSha256(File file) throws Exception {
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (final InputStream input = new FileInputStream(file)) {
            final byte[] buffer = new byte[131072];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                digest.update(buffer, 0, read);
            }
        }
        final StringBuilder hex = new StringBuilder();
        // Each digest byte is masked to 0–255 and written as two lower-case hex digits, so -1
        // becomes "ff" and the 32-byte digest becomes 64 characters.
        for (byte b : digest.digest()) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    private static boolean isNetworkFailure(Exception e) {
        return e instanceof IOException;
    }
}
