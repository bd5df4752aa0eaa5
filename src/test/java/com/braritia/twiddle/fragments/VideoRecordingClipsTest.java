package com.braritia.twiddle.fragments;

import static com.braritia.twiddle.fragments.VideoRecordingFragmentTest.answerPermissions;
import static com.braritia.twiddle.fragments.VideoRecordingFragmentTest.cameraTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.VideoEditMain;
import com.braritia.twiddle.util.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** D11–D13: the recorded clips in the camera tab's strip, joined into the editor, removed, reordered, trimmed. */
public class VideoRecordingClipsTest extends TwiddleTestCase {

    /** Runs the app until it starts an activity (bounded), and returns that start. */
    static Intent awaitStarted(String type) {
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
        int start = camera.progressBar.getProgress();
        for (int i = 0; i < 3000 && camera.progressBar.getProgress() - start < millis; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
        }
        int clips = camera.getRecordings().size();
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        for (int i = 0; i < 50 && camera.getRecordings().size() == clips; i++) settle();
    }

    static long durationMs(File file) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
                "default=nw=1:nk=1", file.getPath()).redirectErrorStream(true).start();
        String out = new String(probe.getInputStream().readAllBytes()).trim();
        probe.waitFor();
        return (long) (Double.parseDouble(out) * 1000);
    }

    @Test
    public void d11_doneJoinsTheClipsAndOpensTheEditor() throws Exception {
        VideoRecordingFragment camera = cameraTab("rosa@example.com");
        answerPermissions(true);
        hold(camera, 1200);
        hold(camera, 1300);
        File first = camera.getRecordings().get(0).file, second = camera.getRecordings().get(1).file;
        tap(camera.getView().findViewById(R.id.button_finish));
        Intent editor = awaitStarted(VideoEditMain.class.getName());
        assertTrue("editor not opened", editor != null);
        File joined = new File(AppUtils.getFilesDirPath(RuntimeEnvironment.getApplication(), "output_append.mp4"));
        assertEquals(android.net.Uri.fromFile(joined).toString(), editor.getStringExtra("soundUrl"));
        assertEquals(1.0f, editor.getFloatExtra("audioSpeed", 0), 0.001f);
        long clips = durationMs(first) + durationMs(second);
        assertTrue("joined", Math.abs(durationMs(joined) - clips) < 150);
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(camera.getString(R.string.processing_video), shadowOf((android.app.ProgressDialog) progress).getMessage());
        assertTrue(!progress.isShowing());
    }

    @Test
    public void d11_clipsUnderTwoSecondsAreNotJoined() throws Exception {
        VideoRecordingFragment camera = cameraTab("tariq@example.com");
        answerPermissions(true);
        hold(camera, 600);
        hold(camera, 700);
        tap(camera.getView().findViewById(R.id.button_finish));
        settle();
        assertEquals(camera.getString(R.string.duration_too_small), ShadowToast.getTextOfLatestToast());
        assertEquals(2, camera.getRecordings().size());
        assertTrue(awaitStarted(VideoEditMain.class.getName()) == null);
    }

    /** A clip of the strip, laid out as the user sees it. */
    static View row(VideoRecordingFragment camera, int position) {
        camera.recordings_list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        camera.recordings_list.layout(0, 0, 1080, 300);
        return camera.recordings_list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void d12_dragReordersAndDeleteRemovesClipsUntilTheUiResets() throws Exception {
        VideoRecordingFragment camera = cameraTab("sami@example.com");
        answerPermissions(true);
        hold(camera, 800);
        hold(camera, 1500);
        com.braritia.twiddle.q.MediaInfo a = camera.getRecordings().get(0), b = camera.getRecordings().get(1);

        View first = row(camera, 0), second = row(camera, 1);
        touch(camera.recordings_list, MotionEvent.ACTION_DOWN, first.getX() + 20, 40);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        for (int x = 20; x <= 160; x += 20) touch(camera.recordings_list, MotionEvent.ACTION_MOVE, first.getX() + 20 + x, 40);
        touch(camera.recordings_list, MotionEvent.ACTION_UP, second.getX() + 60, 40);
        settle();
        assertEquals(java.util.Arrays.asList(b, a), camera.getRecordings());

        tap(row(camera, 0).findViewById(R.id.delete));
        android.app.Dialog warning = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(texts(warning.getWindow().getDecorView()).contains(camera.getString(R.string.remove_video)));
        tap(warning.findViewById(R.id.yes));
        assertEquals(java.util.Collections.singletonList(a), camera.getRecordings());
        assertEquals((long) (a.sizeHint - a.heightHint), (long) camera.progressBar.getProgress());

        tap(row(camera, 0).findViewById(R.id.delete));
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.no));
        assertEquals(1, camera.getRecordings().size());
        tap(row(camera, 0).findViewById(R.id.delete));
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        settle();
        assertEquals(0, camera.getRecordings().size());
        assertEquals(0, (long) camera.progressBar.getProgress());
        assertEquals(View.GONE, camera.done.getVisibility());
        assertEquals(View.GONE, camera.getView().findViewById(R.id.recordings_layout).getVisibility());
    }

    /** An intent as another activity receives it: its extras were parcelled, so the clips are copies. */
    static Intent parcelled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Taps trim (or a clip), and opens the trimmer that the tap asked for. */
    static com.braritia.twiddle.activities.VideoTrimmerActivity openTrimmer(VideoRecordingFragment camera, View tapped) {
        tap(tapped);
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                shadowOf(camera.getActivity()).peekNextStartedActivityForResult();
        assertEquals(com.braritia.twiddle.activities.VideoTrimmerActivity.class.getName(), request.intent.getComponent().getClassName());
        com.braritia.twiddle.activities.VideoTrimmerActivity trimmer = org.robolectric.Robolectric.buildActivity(
                com.braritia.twiddle.activities.VideoTrimmerActivity.class, parcelled(request.intent)).setup().get();
        settle();
        return trimmer;
    }

    /** Hands the trimmer's result back to the camera tab, as the system does when it finishes. */
    static void returnFrom(VideoRecordingFragment camera, android.app.Activity trimmer) {
        assertTrue(trimmer.isFinishing());
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                shadowOf(camera.getActivity()).getNextStartedActivityForResult();
        Intent result = shadowOf(trimmer).getResultIntent();
        shadowOf(camera.getActivity()).receiveResult(request.intent, shadowOf(trimmer).getResultCode(),
                result == null ? null : parcelled(result));
        settle();
    }

    /** Drags the end handle of the trimmer's slider to the left by the given pixels. */
    static void dragEnd(View slider, int pixels) {
        View range = slider.findViewById(R.id.slider);
        float x = range.getRight() - 4, y = slider.getHeight() / 2f;
        touch(slider, MotionEvent.ACTION_DOWN, x, y);
        for (int moved = 10; moved <= pixels; moved += 10) touch(slider, MotionEvent.ACTION_MOVE, x - moved, y);
        touch(slider, MotionEvent.ACTION_UP, x - pixels, y);
    }

    @Test
    public void d13_trimmedClipsComeBackCountedByTheirNewLengthsAlsoWhenOneIsRemoved() throws Exception {
        VideoRecordingFragment camera = cameraTab("uma@example.com");
        answerPermissions(true);
        hold(camera, 1500);
        hold(camera, 1800);
        com.braritia.twiddle.activities.VideoTrimmerActivity trimmer = openTrimmer(camera, camera.trim);
        View slider = trimmer.findViewById(R.id.trimSlider);
        assertEquals(View.GONE, trimmer.findViewById(R.id.undo).getVisibility());
        String full = ((android.widget.TextView) trimmer.findViewById(R.id.duration)).getText().toString();
        dragEnd(slider, slider.getWidth() / 3);
        assertTrue(!full.equals(((android.widget.TextView) trimmer.findViewById(R.id.duration)).getText().toString()));
        assertEquals(View.VISIBLE, trimmer.findViewById(R.id.undo).getVisibility());
        tap(trimmer.findViewById(R.id.btSave));
        returnFrom(camera, trimmer);

        com.braritia.twiddle.q.MediaInfo first = camera.getRecordings().get(0), second = camera.getRecordings().get(1);
        assertTrue(first.sizeHint < first.widthHint - 300);
        assertEquals((long) (first.sizeHint - first.heightHint + second.sizeHint), (long) camera.progressBar.getProgress());

        tap(row(camera, 0).findViewById(R.id.delete));
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        assertEquals((long) (second.sizeHint - second.heightHint), (long) camera.progressBar.getProgress());
    }

    @Test
    public void d13_aTappedClipOpensAtItselfAndUndoAndCancelLeaveItWhole() throws Exception {
        VideoRecordingFragment camera = cameraTab("vera@example.com");
        answerPermissions(true);
        hold(camera, 1000);
        hold(camera, 1600);
        int bar = camera.progressBar.getProgress();
        com.braritia.twiddle.activities.VideoTrimmerActivity trimmer = openTrimmer(camera, row(camera, 1).findViewById(R.id.image));
        android.widget.TextView length = trimmer.findViewById(R.id.duration);
        String full = length.getText().toString();
        assertEquals(String.format("%.1fs", camera.getRecordings().get(1).widthHint / 1000f), full);
        dragEnd(trimmer.findViewById(R.id.trimSlider), 90);
        assertTrue(!full.equals(length.getText().toString()));
        tap(trimmer.findViewById(R.id.undo));
        assertEquals(full, length.getText().toString());
        dragEnd(trimmer.findViewById(R.id.trimSlider), 90);
        tap(trimmer.findViewById(R.id.btCancel));
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(trimmer).getResultCode());
        returnFrom(camera, trimmer);
        assertEquals(camera.getRecordings().get(1).widthHint, camera.getRecordings().get(1).sizeHint);
        assertEquals((long) bar, (long) camera.progressBar.getProgress());
    }

    @Test
    public void d13_aTrimmedClipIsCutToItsRangeWhenTheClipsAreJoined() throws Exception {
        VideoRecordingFragment camera = cameraTab("walt@example.com");
        answerPermissions(true);
        hold(camera, 1600);
        hold(camera, 1200);
        com.braritia.twiddle.activities.VideoTrimmerActivity trimmer = openTrimmer(camera, camera.trim);
        dragEnd(trimmer.findViewById(R.id.trimSlider), 120);
        tap(trimmer.findViewById(R.id.btSave));
        returnFrom(camera, trimmer);
        com.braritia.twiddle.q.MediaInfo first = camera.getRecordings().get(0);
        long expected = first.sizeHint - first.heightHint + durationMs(camera.getRecordings().get(1).file);
        tap(camera.getView().findViewById(R.id.button_finish));
        assertTrue("editor not opened", awaitStarted(VideoEditMain.class.getName()) != null);
        File joined = new File(AppUtils.getFilesDirPath(RuntimeEnvironment.getApplication(), "output_append.mp4"));
        assertTrue(Math.abs(durationMs(joined) - expected) < 200);
    }
}
