/*
 * Robolectric tests of the clip strip in VideoRecordingFragment's camera tab. hold() records clips
 * by pressing the capture button while real and looper time move forward together. Finishing joins
 * the clips into one file and starts VideoEditMain, and the test checks the result with ffprobe.
 * Clips under two seconds in total are not joined. Another test drags clips in the strip to
 * reorder them and deletes them through the confirm dialog until the strip and the done button
 * hide.
 */
package com.braritia.twiddle.fragments;

import static com.braritia.twiddle.fragments.VideoRecordingFragmentTest.answerPermissions;
import static com.braritia.twiddle.fragments.VideoRecordingFragmentTest.cameraTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.VideoEditMain;
import com.braritia.twiddle.model.MediaInfo;
import com.braritia.twiddle.util.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** D11, D12: the recorded clips in the camera tab's strip, joined into the editor, reordered and removed. */
public class VideoRecordingClipsTest extends TwiddleTestCase {

    /** Runs the app until it starts an activity (bounded), and returns that start. */
    static Intent awaitStarted(String type) {
        // Each round drains every queued started intent and skips those of other classes, so they
        // are consumed. Up to 100 settle rounds run before giving up with null.
        for (int i = 0; i < 100; i++) {
            for (Intent next = nextStarted(); next != null; next = nextStarted())
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type)) return next;
            settle();
        }
        return null;
    }

    /**
     * Holds the capture button until the bar has counted about the given time, then lets go. The
     * looper's clock follows the real one here, so the camera's clip is as long as the bar counts.
     */
    static void hold(VideoRecordingFragment camera, int millis) throws InterruptedException {
        View capture = camera.getView().findViewById(R.id.button_capture);
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The bar counts all clips recorded so far, so the held time is measured from its value at
        // press time.
        int start = camera.progressBar.getProgress();
        // Each step sleeps 5 ms of real time and moves the looper 5 ms, up to 3000 steps, until
        // the bar has grown by millis.
        for (int i = 0; i < 3000 && camera.progressBar.getProgress() - start < millis; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        // The clip count is taken before release, and up to 50 settles wait for the new clip to
        // appear in the list.
        int clips = camera.getRecordings().size();
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        for (int i = 0; i < 50 && camera.getRecordings().size() == clips; i++) settle();
    }

    static long durationMs(File file) throws Exception {
        // Runs ffprobe, which must be on the PATH, and prints only the container duration in
        // seconds.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
                "default=nw=1:nk=1", file.getPath()).redirectErrorStream(true).start();
        String out = new String(probe.getInputStream().readAllBytes()).trim();
        probe.waitFor();
        // Seconds to milliseconds: for example, "1.2345" gives 1234.
        return (long) (Double.parseDouble(out) * 1000);
    }

    @Test
    public void d11_doneJoinsTheClipsAndOpensTheEditor() throws Exception {
        VideoRecordingFragment camera = cameraTab("rosa@example.com");
        answerPermissions(true);
        hold(camera, 800);
        // Three holds of 800, 1900 and 1300 ms make about 4000 ms, over the two-second minimum.
        hold(camera, 1900);
        hold(camera, 1300);
        long clips = 0;
        // The real lengths of the three clip files, to compare with the joined file.
        for (int i = 0; i < 3; i++) clips += durationMs(camera.getRecordings().get(i).file);
        tap(camera.getView().findViewById(R.id.button_finish));
        Intent editor = awaitStarted(VideoEditMain.class.getName());
        assertTrue("editor not opened", editor != null);
        File joined = new File(AppUtils.getFilesDirPath(RuntimeEnvironment.getApplication(), "output_append.mp4"));
        assertEquals(android.net.Uri.fromFile(joined).toString(), editor.getStringExtra("soundUrl"));
        assertEquals(1.0f, editor.getFloatExtra("audioSpeed", 0), 0.001f);
        // The joined file must match the sum of the clips within 150 ms.
        assertTrue("joined", Math.abs(durationMs(joined) - clips) < 150);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(camera.getString(R.string.processing_video), shadowOf((android.app.ProgressDialog) progress).getMessage());
        // The processing dialog was shown during the join and is closed once the editor starts.
        assertTrue(!progress.isShowing());
    }

    @Test
    public void d11_clipsUnderTwoSecondsAreNotJoined() throws Exception {
        VideoRecordingFragment camera = cameraTab("tariq@example.com");
        answerPermissions(true);
        hold(camera, 600);
        // 600 + 700 = 1300 ms is under two seconds, so finishing shows a toast and keeps both
        // clips.
        hold(camera, 700);
        tap(camera.getView().findViewById(R.id.button_finish));
        settle();
        assertEquals(camera.getString(R.string.duration_too_small), ShadowToast.getTextOfLatestToast());
        assertEquals(2, camera.getRecordings().size());
        assertTrue(awaitStarted(VideoEditMain.class.getName()) == null);
    }

    /** A clip of the strip, laid out as the user sees it. */
    static View row(VideoRecordingFragment camera, int position) {
        // The strip is laid out at 1080×300 so its view holders exist before one is fetched.
        camera.recordings_list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        camera.recordings_list.layout(0, 0, 1080, 300);
        return camera.recordings_list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void touch(View view, int action, float x, float y) {
        // The down time is 0 and the event time is the current uptime.
        view.dispatchTouchEvent(MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void d12_dragReordersAndDeleteRemovesClipsUntilTheUiResets() throws Exception {
        VideoRecordingFragment camera = cameraTab("sami@example.com");
        answerPermissions(true);
        hold(camera, 800);
        hold(camera, 1500);
        MediaInfo a = camera.getRecordings().get(0), b = camera.getRecordings().get(1);

        View first = row(camera, 0), second = row(camera, 1);
        // Presses 20 px into the first clip and idles 800 ms, so it counts as a long press before
        // the drag starts.
        touch(camera.recordings_list, MotionEvent.ACTION_DOWN, first.getX() + 20, 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Moves right in 20 px steps up to 160 px, then releases over the second clip, swapping
        // the two.
        for (int x = 20; x <= 160; x += 20) touch(camera.recordings_list, MotionEvent.ACTION_MOVE, first.getX() + 20 + x, 40);
        touch(camera.recordings_list, MotionEvent.ACTION_UP, second.getX() + 60, 40);
        settle();
        assertEquals(Arrays.asList(b, a), camera.getRecordings());

        tap(row(camera, 0).findViewById(R.id.delete));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(texts(warning.getWindow().getDecorView()).contains(camera.getString(R.string.remove_video)));
        tap(warning.findViewById(R.id.yes));
        assertEquals(Collections.singletonList(a), camera.getRecordings());
        // After deleting b, the bar shows only a's length, a.end - a.start.
        assertEquals((long) (a.end - a.start), (long) camera.progressBar.getProgress());

        tap(row(camera, 0).findViewById(R.id.delete));
        // Answering no keeps the clip.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.no));
        assertEquals(1, camera.getRecordings().size());
        tap(row(camera, 0).findViewById(R.id.delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        // Deleting the last clip resets the bar to 0 and hides the done button and the strip.
        settle();
        assertEquals(0, camera.getRecordings().size());
        assertEquals(0, (long) camera.progressBar.getProgress());
        assertEquals(View.GONE, camera.done.getVisibility());
        assertEquals(View.GONE, camera.getView().findViewById(R.id.recordings_layout).getVisibility());
    }
}
