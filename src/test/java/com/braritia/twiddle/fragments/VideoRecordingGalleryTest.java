/*
 * Exercises importing a gallery video through the camera tab's pick button and the cut screen that
 * follows it. pick taps the button, answers the content picker with a given URI and waits for the
 * loading dialog to close. The tests then check where the app's copy lands, which videos are
 * refused for length or unreadable content, what happens without storage permission, and that the
 * cut screen trims to the chosen range before opening the editor. The device media store comes
 * from AIStoryGalleryFragmentTest and is installed per test. The metadata retriever is registered
 * as a Robolectric shadow through @Config.
 */
package com.braritia.twiddle.fragments;

import static com.braritia.twiddle.fragments.AIStoryGalleryFragmentTest.DeviceMediaStore.addVideo;
import static com.braritia.twiddle.fragments.VideoRecordingClipsTest.awaitStarted;
import static com.braritia.twiddle.fragments.VideoRecordingFragmentTest.answerPermissions;
import static com.braritia.twiddle.fragments.VideoRecordingFragmentTest.cameraTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.VideoSelectActivity;
import com.braritia.twiddle.util.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** D14: a video imported from the device's gallery through the camera tab. */
@Config(shadows = AIStoryGalleryFragmentTest.ProbingMetadataRetriever.class)
public class VideoRecordingGalleryTest extends TwiddleTestCase {

    /** Taps the gallery button; the picker the app opened hands back the given video. */
    static void pick(VideoRecordingFragment camera, Uri video) {
        tap(camera.getView().findViewById(R.id.button_PickFile));
        // The picker must ask for video/mp4 content. The test answers it directly with RESULT_OK
        // and the chosen URI as the data.
        ShadowActivity.IntentForResult picker = shadowOf(camera.getActivity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("video/mp4", picker.intent.getType());
        shadowOf(camera.getActivity()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));
        // A progress dialog showing loading_video must appear at once. The loop settles up to 100
        // times until it closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(camera.getString(R.string.loading_video), shadowOf((android.app.ProgressDialog) loading).getMessage());
        for (int i = 0; i < 100 && loading.isShowing(); i++) settle();
    }

    @Test
    public void d14_aPickedVideoIsCopiedAndHandedToTheCutScreen() throws Exception {
        AIStoryGalleryFragmentTest.DeviceMediaStore.install();
        // addVideo's numbers give the length in seconds, then the width and height. A second video
        // sits in the store beside the one picked.
        addVideo("holiday.mp4", 6, 320, 240);
        Uri beach = addVideo("beach.mp4", 20, 240, 320);
        VideoRecordingFragment camera = cameraTab("xena@example.com");
        answerPermissions(true);
        pick(camera, beach);
        // The cut screen receives ACTION_SEND and the URI of the private copy video_tocrop.mp4.
        // That copy's size must match the picked file under DCIM/Camera.
        Intent cut = awaitStarted(VideoSelectActivity.class.getName());
        assertEquals(Intent.ACTION_SEND, cut.getAction());
        File copy = new File(AppUtils.getFilesDirPath(RuntimeEnvironment.getApplication(), "video_tocrop.mp4"));
        assertEquals(Uri.fromFile(copy), cut.getData());
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.mp4").length(), copy.length());
    }

    @Test
    public void d14_tooShortTooLongAndUnreadableVideosAreRefused() throws Exception {
        AIStoryGalleryFragmentTest.DeviceMediaStore.install();
        VideoRecordingFragment camera = cameraTab("yusuf@example.com");
        answerPermissions(true);
        // A 1.5 s video is refused with the duration_too_small toast.
        pick(camera, addVideo("blink.mp4", 1.5, 160, 120));
        assertEquals(camera.getString(R.string.duration_too_small), ShadowToast.getTextOfLatestToast());

        // A 151 s video is refused with a video_too_large dialog, which is then dismissed with No.
        pick(camera, addVideo("lecture.mp4", 151, 64, 64));
        Dialog large = ShadowDialog.getLatestDialog();
        assertTrue(texts(large.getWindow().getDecorView()).contains(camera.getString(R.string.video_too_large)));
        tap(large.findViewById(R.id.no));

        File notes = new File(android.os.Environment.getExternalStorageDirectory(), "notes.mp4");
        // A file holding plain text must fail with video_failed.
        java.nio.file.Files.write(notes.toPath(), "not a video".getBytes());
        pick(camera, Uri.fromFile(notes));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(camera.getString(R.string.video_failed)));
        // A null result from awaitStarted means the cut screen was never started for any of the
        // three videos.
        assertTrue(awaitStarted(VideoSelectActivity.class.getName()) == null);
    }

    @Test
    public void d14_withoutStorageAccessTheGalleryExplainsWhy() {
        VideoRecordingFragment camera = cameraTab("zoe@example.com");
        // The first denial comes from opening the tab. Tapping the gallery button asks again, and
        // the second denial must show storage_permission_external_video.
        answerPermissions(false);
        tap(camera.getView().findViewById(R.id.button_PickFile));
        answerPermissions(false);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(camera.getString(R.string.storage_permission_external_video)));
        // Drains every started-for-result intent to check that no ACTION_GET_CONTENT picker was
        // opened.
        for (ShadowActivity.IntentForResult next = shadowOf(camera.getActivity()).getNextStartedActivityForResult(); next != null;
             next = shadowOf(camera.getActivity()).getNextStartedActivityForResult())
            assertTrue(!Intent.ACTION_GET_CONTENT.equals(next.intent.getAction()));
    }

    @Test
    public void d15_theImportedVideoIsCutToTheChosenRangeForTheEditor() throws Exception {
        AIStoryGalleryFragmentTest.DeviceMediaStore.install();
        VideoRecordingFragment camera = cameraTab("abel@example.com");
        answerPermissions(true);
        pick(camera, addVideo("concert.mp4", 20, 240, 320));
        // The intent the fragment started goes through VideoRecordingTrimTest.parcelled before the
        // activity is built from it.
        VideoSelectActivity cut = org.robolectric.Robolectric.buildActivity(VideoSelectActivity.class,
                VideoRecordingTrimTest.parcelled(awaitStarted(VideoSelectActivity.class.getName()))).setup().get();
        settle();
        android.widget.TextView length = cut.findViewById(R.id.duration);
        // The cut screen shows 15.0s for this 20 s video. Dragging the slider's end by 60 must
        // bring the range below 14 s.
        assertEquals("15.0s", length.getText().toString());
        VideoRecordingTrimTest.dragEnd(cut.findViewById(R.id.trimSlider), 60);
        // The label, for example "12.3s", is parsed by dropping the s. It is later scaled to
        // milliseconds and compared with the output's duration within 150 ms.
        float seconds = Float.parseFloat(length.getText().toString().replace("s", ""));
        assertTrue(seconds < 14);
        tap(cut.findViewById(R.id.btSave));
        assertTrue("editor not opened", awaitStarted(com.braritia.twiddle.activities.VideoEditMain.class.getName()) != null);
        // Save must both open the editor and finish the cut screen.
        assertTrue(cut.isFinishing());
        File edited = new File(AppUtils.getFilesDirPath(RuntimeEnvironment.getApplication(), "output_append.mp4"));
        assertEquals(seconds * 1000, VideoRecordingClipsTest.durationMs(edited), 150);
    }
}
