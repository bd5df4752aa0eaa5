package com.braritia.twiddle.ai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.TextView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

public class AiLocalRecognitionTest extends TwiddleTestCase {

    private static String logOf(AiLocalRecognition activity) {
        return ((TextView) activity.findViewById(R.id.log)).getText().toString();
    }

    private static void video(File dir, String name, String durationMs) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0, 0, 0, 24});
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
    }

    @Test
    public void tagsEveryVideoOfTheFolderOneAfterAnother() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        File dir = new File(Environment.getExternalStorageDirectory(), "AiVideos");
        assertTrue(dir.mkdirs());
        video(dir, "beach_run.mp4", "3000");
        video(dir, "city_walk.mp4", "5000");
        new FileOutputStream(new File(dir, "notes.txt")).close();

        AiLocalRecognition activity = start(AiLocalRecognition.class, new Intent());
        String log = logOf(activity);
        assertTrue(log, log.contains("beach_run.mp4") && log.contains("city_walk.mp4"));
        assertTrue(log, !log.contains("notes.txt"));
        assertTrue(log, log.contains("No tags found"));
        assertTrue(log, log.trim().endsWith("No tags found\n\n\nFinished"));
    }

    @Test
    public void missingFolderIsLogged() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        AiLocalRecognition activity = start(AiLocalRecognition.class, new Intent());
        assertTrue(logOf(activity).contains("No files found"));
    }
}
