/*
 * Runs the video processor's two entry points against real files and the ffmpeg wrapper.
 * processVideoAsync gets an input that holds no movie, and the test polls for the thumbnail file
 * as its sign that processing has finished. runFfmpegQueue is started a second time while the
 * first queue is still running, and the test checks the order in which the two response handlers
 * are called.
 */
package com.braritia.twiddle.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.util.AppUtils;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class VideoProcessorTest extends TwiddleTestCase {

    @Test
    public void unreadableClipFallsBackToPlainCopies() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A file-type box and nothing else: no movie inside.
        byte[] clip = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
        // The clip is written under the name of the joined output, which is the file
        // processVideoAsync reads.
        Files.write(new File(AppUtils.getFilesDirPath(context, "output_append.mp4")).toPath(), clip);
        VideoProcessor.processVideoAsync(context, true, 1, 3000);
        File thumbnail = new File(AppUtils.getFilesDirPath(context, "thumbnail.jpg"));
        // Polls at most 300 times, 50 ms apart (about 15 s), and idles the main looper each round
        // so that callbacks posted to the main thread can run and create the thumbnail.
        for (int i = 0; i < 300 && !thumbnail.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The input must be left byte for byte as it was, and the compressed output must be an
        // exact copy of it.
        assertArrayEquals(clip, Files.readAllBytes(new File(AppUtils.getFilesDirPath(context, "output_append.mp4")).toPath()));
        assertArrayEquals(clip, Files.readAllBytes(new File(AppUtils.getFilesDirPath(context, "output_compressed.mp4")).toPath()));
    }

    @Test
    public void aCommandThatCannotStartWhileAnotherRunsIsReportedAsFailed() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        // With -re ffmpeg reads the generated silent input at real speed, and -t 1 limits it to
        // one second, so this command is still running when the next queue starts.
        VideoProcessor.runFfmpegQueue(context, new ArrayDeque<>(List.of("-re -f lavfi -i anullsrc -t 1 -f null -")), new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String output) {
                heard.add("first done");
            }
        });
        VideoProcessor.runFfmpegQueue(context, new ArrayDeque<>(List.of("-version")), new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String output) {
                heard.add("second failed");
            }
        });
        // The refusal of the second queue is reported right away, before the first command has
        // finished.
        assertEquals(List.of("second failed"), heard);
        for (int i = 0; i < 100 && heard.size() < 2; i++) settle(); // the first one runs to its end
        assertEquals(List.of("second failed", "first done"), heard);
    }
}
