/*
 * Drives the camera tab's trimming flow under Robolectric. It records clips with hold, taps trim
 * or a clip row, and builds the trimmer activity from the parcelled start intent. It then drags
 * the slider's end handle, saves or cancels, and feeds the result back to the camera tab. The
 * helpers depend on call order: openTrimmer only peeks at the pending start request and returnFrom
 * removes it, so each opened trimmer must be returned from once. The tests then compare the clips'
 * start and end fields with the progress bar, the trimmer's duration label and, in the last test,
 * the length of the joined output file.
 */
package com.braritia.twiddle.fragments;

import static com.braritia.twiddle.fragments.VideoRecordingFragmentTest.answerPermissions;
import static com.braritia.twiddle.fragments.VideoRecordingFragmentTest.cameraTab;
import static com.braritia.twiddle.fragments.VideoRecordingClipsTest.awaitStarted;
import static com.braritia.twiddle.fragments.VideoRecordingClipsTest.durationMs;
import static com.braritia.twiddle.fragments.VideoRecordingClipsTest.hold;
import static com.braritia.twiddle.fragments.VideoRecordingClipsTest.row;
import static com.braritia.twiddle.fragments.VideoRecordingClipsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;
import android.view.MotionEvent;
import android.view.View;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.VideoEditMain;
import com.braritia.twiddle.activities.VideoTrimmerActivity;
import com.braritia.twiddle.model.MediaInfo;
import com.braritia.twiddle.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** D13: recorded clips trimmed in the trimmer that the camera tab opens for a result. */
public class VideoRecordingTrimTest extends TwiddleTestCase {

    /** An intent as another activity receives it: its extras were parcelled, so the clips are copies. */
    static Intent parcelled(Intent intent) {
        // Writing the whole intent into a Parcel and reading it back gives an intent whose extras
        // are newly created objects, as a real cross-activity start would, so the trimmer cannot
        // reach the camera's clip objects through shared references.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start of the written data; createFromParcel reads from the current
        // position, which after the write sits at the end.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy no longer depends on the parcel, so the parcel can go back to the pool before
        // the copy is returned.
        parcel.recycle();
        return copy;
    }

    /** Taps trim (or a clip), and opens the trimmer that the tap asked for. */
    static VideoTrimmerActivity openTrimmer(VideoRecordingFragment camera, View tapped) {
        tap(tapped);
        // Peeks instead of taking the request so it stays queued; returnFrom later removes it with
        // getNextStartedActivityForResult to learn which request to answer.
        IntentForResult request = shadowOf(camera.getActivity()).peekNextStartedActivityForResult();
        // Fails early if the tap started some other screen rather than the trimmer.
        assertEquals(VideoTrimmerActivity.class.getName(), request.intent.getComponent().getClassName());
        // setup() takes the trimmer through create, start and resume, so its views exist before
        // the test looks them up.
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(
                VideoTrimmerActivity.class, parcelled(request.intent)).setup().get();
        settle();
        return trimmer;
    }

    /** Hands the trimmer's result back to the camera tab, as the system does when it finishes. */
    static void returnFrom(VideoRecordingFragment camera, Activity trimmer) {
        // The trimmer must already have called finish, by save or cancel, before its result is
        // passed on; a still-open trimmer fails here.
        assertTrue(trimmer.isFinishing());
        // Removes the request that openTrimmer only peeked at, so a later openTrimmer sees the
        // next request rather than this one.
        IntentForResult request = shadowOf(camera.getActivity()).getNextStartedActivityForResult();
        Intent result = shadowOf(trimmer).getResultIntent();
        // A result intent is parcelled the same way as the start intent, while a missing result
        // stays null because there is nothing to parcel.
        shadowOf(camera.getActivity()).receiveResult(request.intent, shadowOf(trimmer).getResultCode(),
                result == null ? null : parcelled(result));
        settle();
    }

    /** Drags the end handle of the trimmer's slider to the left by the given pixels. */
    static void dragEnd(View slider, int pixels) {
        // The end handle is taken to sit at the right edge of the inner range view, so the touch
        // starts 4 px inside that edge.
        View range = slider.findViewById(R.id.slider);
        float x = range.getRight() - 4, y = slider.getHeight() / 2f;
        touch(slider, MotionEvent.ACTION_DOWN, x, y);
        // Moves in 10 px steps up to the distance and releases at the exact distance: for 95 px
        // the moves go to 10, 20 … 90 px and the release lands at 95 px.
        for (int moved = 10; moved <= pixels; moved += 10) touch(slider, MotionEvent.ACTION_MOVE, x - moved, y);
        touch(slider, MotionEvent.ACTION_UP, x - pixels, y);
    }

    @Test
    public void d13_trimmedClipsComeBackCountedByTheirNewLengthsAlsoWhenOneIsRemoved() throws Exception {
        VideoRecordingFragment camera = cameraTab("uma@example.com");
        answerPermissions(true);
        // Two clips of different lengths, so the progress-bar checks can tell which clip was
        // trimmed or removed.
        hold(camera, 1500);
        hold(camera, 1800);
        VideoTrimmerActivity trimmer = openTrimmer(camera, camera.trim);
        View slider = trimmer.findViewById(R.id.trimSlider);
        // Undo stays hidden until the range has changed, then appears once the end handle has been
        // dragged.
        assertEquals(View.GONE, trimmer.findViewById(R.id.undo).getVisibility());
        String full = ((TextView) trimmer.findViewById(R.id.duration)).getText().toString();
        // Dragging a third of the slider's width trims enough that the label and the saved end
        // both change.
        dragEnd(slider, slider.getWidth() / 3);
        assertTrue(!full.equals(((TextView) trimmer.findViewById(R.id.duration)).getText().toString()));
        assertEquals(View.VISIBLE, trimmer.findViewById(R.id.undo).getVisibility());
        tap(trimmer.findViewById(R.id.btSave));
        returnFrom(camera, trimmer);

        MediaInfo first = camera.getRecordings().get(0), second = camera.getRecordings().get(1);
        // Shows that the trim opened from the trim button was saved on the first clip: its end now
        // falls more than 300 ms before its full duration.
        assertTrue(first.end < first.duration - 300);
        // The bar counts the trimmed clip as end minus start and the second clip by its end alone:
        // start 0 and end 1000 with a second end of 1800 give 2800.
        assertEquals((long) (first.end - first.start + second.end), (long) camera.progressBar.getProgress());

        // Deleting row 0 only takes effect after its confirmation dialog is answered yes; the bar
        // then holds the second clip's range alone.
        tap(row(camera, 0).findViewById(R.id.delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        assertEquals((long) (second.end - second.start), (long) camera.progressBar.getProgress());
    }

    @Test
    public void d13_aTappedClipOpensAtItselfAndUndoAndCancelLeaveItWhole() throws Exception {
        VideoRecordingFragment camera = cameraTab("vera@example.com");
        answerPermissions(true);
        hold(camera, 1000);
        hold(camera, 1600);
        // Bar value before trimming, so the test can show that a cancelled trim changes nothing.
        int bar = camera.progressBar.getProgress();
        // Tapping the thumbnail of row 1 opens the trimmer at that clip, which the label check
        // below confirms.
        VideoTrimmerActivity trimmer = openTrimmer(camera, row(camera, 1).findViewById(R.id.image));
        TextView length = trimmer.findViewById(R.id.duration);
        String full = length.getText().toString();
        // The label shows the clip length in seconds with one decimal, so a 1600 ms clip would
        // read 1.6s.
        assertEquals(String.format("%.1fs", camera.getRecordings().get(1).duration / 1000f), full);
        dragEnd(trimmer.findViewById(R.id.trimSlider), 90);
        assertTrue(!full.equals(length.getText().toString()));
        // Undo must bring the label back to exactly the full length text.
        tap(trimmer.findViewById(R.id.undo));
        assertEquals(full, length.getText().toString());
        // A second drag before cancelling shows that cancel throws away an edit that was never
        // undone.
        dragEnd(trimmer.findViewById(R.id.trimSlider), 90);
        tap(trimmer.findViewById(R.id.btCancel));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(trimmer).getResultCode());
        returnFrom(camera, trimmer);
        // After the cancel the clip's end still equals its duration and the bar still equals the
        // value taken before the trimmer opened.
        assertEquals(camera.getRecordings().get(1).duration, camera.getRecordings().get(1).end);
        assertEquals((long) bar, (long) camera.progressBar.getProgress());
    }

    @Test
    public void d13_choosingAnotherClipReleasesThePlayerOfTheFirst() throws Exception {
        VideoRecordingFragment camera = cameraTab("xena@example.com");
        answerPermissions(true);
        hold(camera, 1000);
        hold(camera, 1200);
        VideoTrimmerActivity trimmer = openTrimmer(camera, camera.trim);
        // Keeps the player of the first clip so its state can be read after another clip is
        // chosen.
        com.google.android.exoplayer2.Player first = ((com.google.android.exoplayer2.ui.PlayerView) trimmer.findViewById(R.id.player)).getPlayer();
        androidx.recyclerview.widget.RecyclerView clips = trimmer.findViewById(R.id.recordings);
        // The list gets a fixed 1080×400 size and a layout pass; without layout it has no child
        // views and getChildAt(1) would be null.
        clips.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        clips.layout(0, 0, 1080, 400);
        tap(clips.getChildAt(1));
        // Choosing clip 1 must leave the first clip's player idle, that is released rather than
        // just paused.
        assertEquals(com.google.android.exoplayer2.Player.STATE_IDLE, first.getPlaybackState());
        // Cancel finishes the trimmer so no open activity is left behind.
        tap(trimmer.findViewById(R.id.btCancel));
    }

    @Test
    public void d13_aTrimmedClipIsCutToItsRangeWhenTheClipsAreJoined() throws Exception {
        VideoRecordingFragment camera = cameraTab("walt@example.com");
        answerPermissions(true);
        hold(camera, 1600);
        hold(camera, 1200);
        VideoTrimmerActivity trimmer = openTrimmer(camera, camera.trim);
        // A 120 px drag shortens the first clip before saving.
        dragEnd(trimmer.findViewById(R.id.trimSlider), 120);
        tap(trimmer.findViewById(R.id.btSave));
        returnFrom(camera, trimmer);
        MediaInfo first = camera.getRecordings().get(0);
        // The expected joined length is the first clip's saved range plus the real length of the
        // second clip's file.
        long expected = first.end - first.start + durationMs(camera.getRecordings().get(1).file);
        // Finish joins the clips and opens the editor, which the next line waits for.
        tap(camera.getView().findViewById(R.id.button_finish));
        assertTrue("editor not opened", awaitStarted(VideoEditMain.class.getName()) != null);
        File joined = new File(AppUtils.getFilesDirPath(RuntimeEnvironment.getApplication(), "output_append.mp4"));
        // The joined file must be within 200 ms of the expected length, so the first clip went in
        // cut to its range and not at full length.
        assertTrue(Math.abs(durationMs(joined) - expected) < 200);
    }
}
