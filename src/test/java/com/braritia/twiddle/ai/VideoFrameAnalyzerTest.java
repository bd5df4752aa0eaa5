/*
 * Tests that VideoFrameAnalyzer.extractFrames still calls back once every second of a video has
 * been tried, even when frames are missing. The video is an empty file given a 3500 ms duration,
 * with a frame registered only at the 1 s mark.
 */
package com.braritia.twiddle.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.FrameAnalysis;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Map;

public class VideoFrameAnalyzerTest extends TwiddleTestCase {

    @Test
    public void extractFramesReportsOnceEverySecondIsDoneEvenWithMissingFrames() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.mp4");
        assertEquals(true, file.createNewFile());
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3500");
        // The shadow keys frames by time in microseconds: 1000L * 1000 µs is 1 s.
        ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 1000L * 1000,
                Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        Object[] result = new Object[1];
        // The first argument is passed as null in this call.
        new VideoFrameAnalyzer().extractFrames(null, file, new DataCallback<Map<Integer, FrameAnalysis>>() {
            @Override
            public void onDataAvailable(Map<Integer, FrameAnalysis> data) {
                result[0] = data;
            }
        });
        settle();
        assertNotNull(result[0]);
        // Only the second that had a frame gets an entry, keyed by milliseconds (1000). Seconds
        // whose frame is missing leave no key, but they do not hold back the callback.
        assertEquals(java.util.Collections.singleton(1000), ((Map<?, ?>) result[0]).keySet());
    }
}
