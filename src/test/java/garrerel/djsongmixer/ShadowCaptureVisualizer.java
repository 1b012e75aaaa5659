/*
 * Gives Visualizer the fixed capture size range of 128 to 1024 and a maximum capture rate of 20000
 * millihertz, which is 20 Hz.
 */
package garrerel.djsongmixer;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The host's part that Robolectric's Visualizer lacks: the capture sizes and rate a device reports.
 */
@Implements(Visualizer.class)
public class ShadowCaptureVisualizer extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
