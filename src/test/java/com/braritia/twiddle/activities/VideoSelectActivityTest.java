/*
 * Tests the cut screen opened by a SEND intent whose data points at a video in video_tocrop.mp4.
 * Test clips of a chosen length are generated with the ffmpeg command line, so ffmpeg must be on
 * the path, and the class runs with the metadata retriever shadow from AIStoryGalleryFragmentTest.
 * The cases are a 6 s clip passed whole to the editor, cancel, and three refusals: no data, bytes
 * that are not video, and a 151 s clip.
 */
package com.braritia.twiddle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.fragments.AIStoryGalleryFragmentTest;
import com.braritia.twiddle.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** D15: the cut screen as the camera tab's gallery import opens it (a SEND of video_tocrop.mp4). */
@Config(shadows = AIStoryGalleryFragmentTest.ProbingMetadataRetriever.class)
public class VideoSelectActivityTest extends TwiddleTestCase {

    /** What the gallery import leaves: the picked video copied to video_tocrop.mp4 (here made by ffmpeg). */
    private static Uri imported(double seconds) throws Exception {
        File file = new File(AppUtils.getFilesDirPath(RuntimeEnvironment.getApplication(), "video_tocrop.mp4"));
        // A 64x64 test pattern at 5 frames per second with ultrafast x264 keeps generation quick;
        // -y overwrites the earlier file and -v error keeps the output short.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=5",
                "-t", String.valueOf(seconds), "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                file.getPath()).redirectErrorStream(true).start();
        // The merged output is drained before waitFor so the process cannot stall on a full pipe;
        // a non-zero exit code fails the test.
        ffmpeg.getInputStream().readAllBytes();
        assertEquals(0, ffmpeg.waitFor());
        return Uri.fromFile(file);
    }

    private static VideoSelectActivity open(Uri video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSelectActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.setData(video);
        VideoSelectActivity cut = Robolectric.buildActivity(VideoSelectActivity.class, intent).setup().get();
        // Runs pending work so the screen has read the video and shown its duration before the
        // test looks.
        settle();
        return cut;
    }

    @Test
    public void aVideoUnderFifteenSecondsGoesToTheEditorWhole() throws Exception {
        VideoSelectActivity cut = open(imported(6));
        // The duration shows one decimal and an s suffix, so 6 seconds reads "6.0s".
        assertEquals("6.0s", ((android.widget.TextView) cut.findViewById(R.id.duration)).getText().toString());
        tap(cut.findViewById(R.id.btSave));
        assertEquals(VideoEditMain.class.getName(), nextStarted().getComponent().getClassName());
        File selected = new File(AppUtils.getFilesDirPath(cut, "output_selected.mp4"));
        // The saved selection and the editor's input file hold the same bytes, so a clip under the
        // limit is passed on unchanged.
        assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(selected.toPath()),
                java.nio.file.Files.readAllBytes(new File(AppUtils.getFilesDirPath(cut, "output_append.mp4")).toPath())));
        assertTrue(cut.isFinishing());
    }

    @Test
    public void cancelGoesBackWithoutAVideo() throws Exception {
        VideoSelectActivity cut = open(imported(3));
        tap(cut.findViewById(R.id.btCancel));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cut).getResultCode());
        assertTrue(cut.isFinishing());
        // Cancel returns RESULT_CANCELED and starts no other activity.
        assertTrue(nextStarted() == null);
    }

    @Test
    public void aMissingUnreadableOrTooLongVideoIsRefused() throws Exception {
        Intent nothing = new Intent(RuntimeEnvironment.getApplication(), VideoSelectActivity.class).setAction(Intent.ACTION_SEND);
        VideoSelectActivity cut = Robolectric.buildActivity(VideoSelectActivity.class, nothing).setup().get();
        // With no data the screen refuses during setup with a toast and finishes.
        assertEquals(cut.getString(R.string.could_not_open_video), ShadowToast.getTextOfLatestToast());
        assertTrue(cut.isFinishing());

        File junk = new File(AppUtils.getFilesDirPath(cut, "video_tocrop.mp4"));
        // Four bytes that are no video are refused with the video_failed toast.
        java.nio.file.Files.write(junk.toPath(), new byte[] {0, 1, 2, 3});
        cut = open(Uri.fromFile(junk));
        assertEquals(cut.getString(R.string.video_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(cut.isFinishing());

        cut = open(imported(151));
        // A 151 s clip is not refused outright: a dialog asks first, and only its R.id.no button
        // finishes the screen.
        Dialog tooLong = ShadowDialog.getLatestDialog();
        assertTrue(texts(tooLong.getWindow().getDecorView()).contains(cut.getString(R.string.video_too_large)));
        assertTrue(!cut.isFinishing());
        tap(tooLong.findViewById(R.id.no));
        assertTrue(cut.isFinishing());
    }
}
