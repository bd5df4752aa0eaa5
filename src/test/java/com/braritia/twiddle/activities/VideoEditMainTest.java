package com.braritia.twiddle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

public class VideoEditMainTest extends TwiddleTestCase {

    /** What the camera leaves for the editor: the recorded clip as output_append.mp4. */
    public static File recorded(String asset) throws Exception {
        File file = new File(AppUtils.getFilesDirPath(RuntimeEnvironment.getApplication(), "output_append.mp4"));
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Runs the clock in steps until the editor's sound panel is there (the player reached READY). */
    public static VideoEditMain openEditor(Intent intent) {
        VideoEditMain editor = Robolectric.buildActivity(VideoEditMain.class, intent).setup().get();
        for (int i = 0; i < 100 && editor.findSoundsFragment(false) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return editor;
    }

    /** Waits (bounded) until the background processing has left the compressed video. */
    private static File processed() throws Exception {
        File out = new File(AppUtils.getFilesDirPath(RuntimeEnvironment.getApplication(), "output_compressed.mp4"));
        for (int i = 0; i < 300 && !(out.length() > 0 && new File(AppUtils.getFilesDirPath(
                RuntimeEnvironment.getApplication(), "thumbnail.jpg")).exists()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out;
    }

    @Test
    public void d18_recordedClipOpensInEditorAndIsProcessed() throws Exception {
        recorded("seed/post1.mp4");
        VideoEditMain editor = openEditor(new Intent(RuntimeEnvironment.getApplication(), VideoEditMain.class));
        assertNotNull(editor.findSoundsFragment(false));
        assertTrue(editor.findViewById(R.id.add_music).isShown());
        assertTrue(processed().length() > 0);
    }

    @Test
    public void d20_addMusicOpensSoundSelectionForAResult() throws Exception {
        recorded("seed/post2.mp4");
        VideoEditMain editor = openEditor(new Intent(RuntimeEnvironment.getApplication(), VideoEditMain.class));
        tap(editor.findViewById(R.id.add_music));
        org.robolectric.shadows.ShadowActivity.IntentForResult selection =
                shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SoundSelection.class.getName(), selection.intent.getComponent().getClassName());
        assertEquals(1, selection.requestCode);
    }

    @Test
    public void d24_backAsksBeforeDiscarding() throws Exception {
        recorded("seed/post1.mp4");
        VideoEditMain editor = openEditor(new Intent(RuntimeEnvironment.getApplication(), VideoEditMain.class));
        tap(editor.findViewById(R.id.back));
        android.app.Dialog warning = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.discard_video_warning),
                ((android.widget.TextView) warning.findViewById(R.id.description)).getText().toString());
        android.widget.TextView keep = warning.findViewById(R.id.yes);
        assertEquals(editor.getString(R.string.no), keep.getText().toString());
        tap(keep);
        assertTrue(!editor.isFinishing());
        editor.onBackPressed();
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.no));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void d18_sharedIntentWithoutVideoIsRefused() {
        Intent send = new Intent(RuntimeEnvironment.getApplication(), VideoEditMain.class).setAction(Intent.ACTION_SEND);
        VideoEditMain editor = Robolectric.buildActivity(VideoEditMain.class, send).create().get();
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.could_not_open_video), ShadowToast.getTextOfLatestToast());
    }
}
