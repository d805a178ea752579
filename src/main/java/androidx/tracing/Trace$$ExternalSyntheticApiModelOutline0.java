/*
 * Static helpers that each wrap one platform constructor or setter. Some build editing-metrics and
 * media-item builders, a surface transaction or a named sync group, and others set values on
 * objects the caller passes in. They keep no state of their own, so they can be called in any
 * order.
 */
package androidx.tracing;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Rect;
import android.media.metrics.EditingEndedEvent;
import android.media.metrics.MediaItemInfo;
import android.view.SurfaceControl;
import android.window.SurfaceSyncGroup;

import androidx.media3.ui.DefaultTimeBar;

import java.util.List;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static EditingEndedEvent.Builder newEditingEndedEventBuilder(int finalState) {
        return new EditingEndedEvent.Builder(finalState);
    }

    public static MediaItemInfo.Builder newMediaItemInfoBuilder() {
        return new MediaItemInfo.Builder();
    }

    public static SurfaceControl.Transaction newSurfaceControlTransaction() {
        return new SurfaceControl.Transaction();
    }

    public static SurfaceSyncGroup newSurfaceSyncGroup(String name) {
        return new SurfaceSyncGroup(name);
    }

    /**
     * Sets a field on the caller's options object and returns nothing, so the change shows only
     * through that same object.
     */
    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    /**
     * Passes the caller's list straight to the time bar's own setter.
     */
    public static void setSystemGestureExclusionRects(DefaultTimeBar defaultTimeBar, List<Rect> rects) {
        defaultTimeBar.setSystemGestureExclusionRects(rects);
    }
}
