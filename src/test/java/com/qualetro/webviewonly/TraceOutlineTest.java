/*
 * Calls each static helper of Trace$$ExternalSyntheticApiModelOutline0 under Robolectric and
 * checks it against the platform or media3 API it wraps. These cover media metrics builders,
 * SurfaceControl and SurfaceSyncGroup creation, a BitmapFactory option setter and a DefaultTimeBar
 * gesture exclusion setter.
 */
package com.qualetro.webviewonly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Rect;
import android.media.metrics.EditingEndedEvent;
import androidx.media3.ui.DefaultTimeBar;
import androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TraceOutlineTest {

    @Test
    public void eachOutlineWorksAtSdk35() {
        EditingEndedEvent event = Trace$$ExternalSyntheticApiModelOutline0
            .newEditingEndedEventBuilder(EditingEndedEvent.FINAL_STATE_SUCCEEDED).build();
        // The final state passed to the builder must come back unchanged from the built event.
        assertEquals(EditingEndedEvent.FINAL_STATE_SUCCEEDED, event.getFinalState());
        assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.newMediaItemInfoBuilder().build());
        assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.newSurfaceControlTransaction());
        // Only the prefix is checked, so the group's name may carry more after the given text.
        assertTrue(Trace$$ExternalSyntheticApiModelOutline0.newSurfaceSyncGroup("outline").getName().startsWith("outline"));

        BitmapFactory.Options options = new BitmapFactory.Options();
        ColorSpace p3 = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
        Trace$$ExternalSyntheticApiModelOutline0.setPreferredColorSpace(options, p3);
        // assertSame requires the very ColorSpace instance to be stored in the options.
        assertSame(p3, options.inPreferredColorSpace);

        DefaultTimeBar timeBar = new DefaultTimeBar(RuntimeEnvironment.getApplication());
        List<Rect> rects = Collections.singletonList(new Rect(0, 0, 40, 10));
        Trace$$ExternalSyntheticApiModelOutline0.setSystemGestureExclusionRects(timeBar, rects);
        // The rectangles read back from the time bar must equal the list that was set.
        assertEquals(rects, timeBar.getSystemGestureExclusionRects());
    }
}
