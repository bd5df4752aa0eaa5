/*
 * Robolectric tests for the AiLocalRecognition activity, which scans the AiVideos folder under
 * external storage and writes its progress into a log TextView. Each test grants storage access,
 * creates small video files whose durations are registered with ShadowMediaMetadataRetriever, and
 * then starts the activity. Most assertions read the accumulated log text. They check that only
 * .mp4 files are handled, that one after another reaches "Finished", that a video without a
 * duration does not stop the run, and that a missing folder is reported. The last test swaps in
 * its own VideoFrameAnalyzer and reads the saved record back from the Firestore "AiVideos"
 * collection.
 */
package com.braritia.twiddle.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.TextView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.database.FirestoreSetup;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AiLocalRecognitionTest extends TwiddleTestCase {

    /**
     * All checks look at this one text, which the activity appends to as it works, so it holds
     * every message logged so far.
     */
    private static String logOf(AiLocalRecognition activity) {
        return ((TextView) activity.findViewById(R.id.log)).getText().toString();
    }

    /**
     * The four bytes only make the file exist. The duration, in milliseconds as a string ("3000"
     * is 3 s), is registered under the file's absolute path, and the shadow retriever answers
     * METADATA_KEY_DURATION for that path from it.
     */
    private static void video(File dir, String name, String durationMs) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0, 0, 0, 24});
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
    }

    /** Storage granted and the AiVideos folder holding beach_run.mp4 (3 s). */
    private static File folderWithAVideo() throws Exception {
        // The grant is made on the application shadow before any activity starts, so the
        // activity's permission check already sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        File dir = new File(Environment.getExternalStorageDirectory(), "AiVideos");
        // mkdirs returns false if the folder already exists, so this also fails when a previous
        // test has left the folder behind.
        assertTrue(dir.mkdirs());
        video(dir, "beach_run.mp4", "3000");
        return dir;
    }

    @Test
    public void tagsEveryVideoOfTheFolderOneAfterAnother() throws Exception {
        File dir = folderWithAVideo();
        video(dir, "city_walk.mp4", "5000");
        // An empty text file sits beside the videos so the test can show that non-video files are
        // passed over.
        new FileOutputStream(new File(dir, "notes.txt")).close();

        // No recognition call is made here: starting the activity is enough to process the whole
        // folder before the log is read.
        AiLocalRecognition activity = start(AiLocalRecognition.class, new Intent());
        String log = logOf(activity);
        assertTrue(log, log.contains("beach_run.mp4") && log.contains("city_walk.mp4"));
        assertTrue(log, !log.contains("notes.txt"));
        assertTrue(log, log.contains("No tags found"));
        // trim only strips trailing whitespace, so the last video's "No tags found" must be
        // followed directly by two blank lines and "Finished". This proves the finish line is
        // written only after the last video.
        assertTrue(log, log.trim().endsWith("No tags found\n\n\nFinished"));
    }

    @Test
    public void aVideoWithoutADurationIsSkippedAndTheRestStillRun() throws Exception {
        File dir = folderWithAVideo();
        // broken.mp4 gets no registered duration, so the retriever has no duration to report for
        // it.
        new FileOutputStream(new File(dir, "broken.mp4")).close();
        String log = logOf(start(AiLocalRecognition.class, new Intent()));
        assertTrue(log, log.contains("broken.mp4") && log.contains("beach_run.mp4"));
        // The run still reaches "Finished" after the file it could not read.
        assertTrue(log, log.trim().endsWith("Finished"));
    }

    @Test
    public void missingFolderIsLogged() {
        // Permission is granted but no AiVideos folder is created, so the activity finds nothing
        // to list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        AiLocalRecognition activity = start(AiLocalRecognition.class, new Intent());
        assertTrue(logOf(activity).contains("No files found"));
    }

    @Test
    public void foundTagsAreStoredWithTheVideosTitleAndTime() throws Exception {
        File dir = folderWithAVideo();
        AiLocalRecognition activity = start(AiLocalRecognition.class, new Intent());
        // The labeler stand-in finds nothing, so the frames' labels are given here.
        activity.frameAnalyzer = new VideoFrameAnalyzer() {
            @Override
            public void recognizeTags(File file, DataCallback<Map<String, Float>> callback) {
                Map<String, Float> labels = new LinkedHashMap<>();
                labels.put("Beach", 0.9f);
                labels.put("Sky", 0.7f);
                callback.onDataAvailable(labels);
            }
        };
        // The time is captured before recognizeFile runs, so createdAt >= before shows the
        // timestamp was taken at save time.
        long before = System.currentTimeMillis();
        // The completion callback is left empty; the test waits with settle() instead of relying
        // on it.
        activity.recognizeFile(new File(dir, "beach_run.mp4"), new DataCallback<Boolean>() {
            @Override
            public void onDataAvailable(Boolean saved) {
            }
        });
        // settle() runs the pending work, including the asynchronous Firestore write, before the
        // log is checked.
        settle();
        assertTrue(logOf(activity).contains("Added to firestore"));

        Task<QuerySnapshot> stored = FirestoreSetup.getFirestore().collection("AiVideos").get();
        settle();
        // toObjects maps each stored document onto RecognitionRecord's public fields.
        List<RecognitionRecord> records = stored.getResult().toObjects(RecognitionRecord.class);
        assertEquals(1, records.size());
        // The title is the file name without its ".mp4" extension.
        assertEquals("beach_run", records.get(0).title);
        // Only the label names are stored, in the LinkedHashMap's insertion order; the confidence
        // values do not appear in tags.
        assertEquals(Arrays.asList("Beach", "Sky"), records.get(0).tags);
        assertTrue(records.get(0).createdAt >= before);
    }
}
