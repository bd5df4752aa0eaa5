/*
 * Exercises the video editor under Robolectric: each test seeds output_append.mp4 from an app
 * asset, opens the editor through an ActivityController, runs the main looper until the player is
 * ready, then taps views and feeds activity results. The opened list is state shared by openEditor
 * and letProcessingEnd, which after every test waits for the compressed video and thumbnail and
 * then pauses each resumed editor. The helpers seedSound, choose, touch, editorWithTone and
 * letProcessingEnd are also used by the sound slider tests.
 */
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
            // REPLACE_EXISTING lets each test overwrite the clip an earlier one copied, since all
            // use the same output_append.mp4 name.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Editors the tests opened; they are left (paused) when the test ends. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<VideoEditMain>> opened =
            new java.util.ArrayList<>();

    /** Runs the clock in steps until the editor's sound panel is there (the player reached READY). */
    public static VideoEditMain openEditor(Intent intent) {
        // setup() runs create, start, post-create, resume and visible in one go; the controller
        // itself is kept so letProcessingEnd can later pause the editor.
        opened.add(Robolectric.buildActivity(VideoEditMain.class, intent).setup());
        VideoEditMain editor = opened.get(opened.size() - 1).get();
        // At most 100 steps of 50 ms of looper time, 5 s of simulated clock; if the sounds
        // fragment never appears the editor is still returned and the caller's assertions fail
        // instead.
        for (int i = 0; i < 100 && editor.findSoundsFragment(false) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return editor;
    }

    /** Waits (bounded) until the background processing has left the compressed video. */
    static File processed() throws Exception {
        File out = new File(AppUtils.getFilesDirPath(RuntimeEnvironment.getApplication(), "output_compressed.mp4"));
        // Gives up after 300 rounds of a real 50 ms sleep, about 15 s, because the processing runs
        // on other threads; both a non-empty compressed file and the thumbnail must exist before
        // it stops.
        for (int i = 0; i < 300 && !(out.length() > 0 && new File(AppUtils.getFilesDirPath(
                RuntimeEnvironment.getApplication(), "thumbnail.jpg")).exists()); i++) {
            Thread.sleep(50);
            // Each round idles the main looper so that work the background threads posted back to
            // it can run and write the files.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On timeout the file is returned as it is; a missing file has length 0, which the
        // callers' length checks catch.
        return out;
    }

    /** The editor's background processing outlives a test: it is let end here, so it cannot slow the next test's. */
    @org.junit.After
    public void processingEnds() throws Exception {
        letProcessingEnd();
    }

    public static void letProcessingEnd() throws Exception {
        // Waits only when a recorded clip exists, so a test that never seeded one does not sit
        // through the whole polling time.
        if (new File(AppUtils.getFilesDirPath(RuntimeEnvironment.getApplication(), "output_append.mp4")).exists()) processed();
        // The user leaves each open editor, which releases its player and stops its ticks: a player
        // left playing keeps working on its own threads into Robolectric's teardown.
        for (org.robolectric.android.controller.ActivityController<VideoEditMain> editor : opened) {
            // Only editors still RESUMED or beyond are paused; one that already finished or paused
            // is left as it is.
            if (editor.get().getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
                editor.pause();
            }
        }
        opened.clear();
    }

    @Test
    public void d18_recordedClipOpensInEditorAndIsProcessed() throws Exception {
        recorded("seed/post1.mp4");
        VideoEditMain editor = openEditor(new Intent(RuntimeEnvironment.getApplication(), VideoEditMain.class));
        assertNotNull(editor.findSoundsFragment(false));
        assertTrue(editor.findViewById(R.id.add_music).isShown());
        // processed() returns once the compressed video and thumbnail exist or the wait times out,
        // so a length above 0 shows the processing finished.
        assertTrue(processed().length() > 0);
    }

    @Test
    public void d20_addMusicOpensSoundSelectionForAResult() throws Exception {
        recorded("seed/post2.mp4");
        VideoEditMain editor = openEditor(new Intent(RuntimeEnvironment.getApplication(), VideoEditMain.class));
        tap(editor.findViewById(R.id.add_music));
        org.robolectric.shadows.ShadowActivity.IntentForResult selection =
                shadowOf(editor).getNextStartedActivityForResult();
        // Request code 1 identifies the sound selection request; choose and the other sound tests
        // answer this same started intent through receiveResult.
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
        // The keep button is R.id.yes but labelled with R.string.no; tapping it closes the warning
        // without finishing the editor.
        android.widget.TextView keep = warning.findViewById(R.id.yes);
        assertEquals(editor.getString(R.string.no), keep.getText().toString());
        tap(keep);
        assertTrue(!editor.isFinishing());
        // The system back path raises the same warning, and this time R.id.no discards the video
        // and finishes.
        editor.onBackPressed();
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.no));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void d18_sharedIntentWithoutVideoIsRefused() {
        Intent send = new Intent(RuntimeEnvironment.getApplication(), VideoEditMain.class).setAction(Intent.ACTION_SEND);
        // Only create() runs: the refusal, a finish plus a toast, already happens in onCreate when
        // the SEND intent carries no video.
        VideoEditMain editor = Robolectric.buildActivity(VideoEditMain.class, send).create().get();
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.could_not_open_video), ShadowToast.getTextOfLatestToast());
    }

    /** A seed sound of a category, as the catalog hands it. */
    static com.braritia.twiddle.model.Sound seedSound(String category) {
        java.util.List<com.braritia.twiddle.model.Sound> found = new java.util.ArrayList<>();
        // Asks for up to 40 sounds from offset 0; found is read only after settle, and get(0)
        // throws IndexOutOfBoundsException if the category had no sounds.
        com.braritia.twiddle.backend.DatabaseUtilities.loadSoundsByCategory(RuntimeEnvironment.getApplication(),
                category, 0, 40, new com.braritia.twiddle.backend.DataCallback<java.util.List<com.braritia.twiddle.model.Sound>>() {
                    @Override
                    public void onDataAvailable(java.util.List<com.braritia.twiddle.model.Sound> data) {
                        found.addAll(data);
                    }
                });
        settle();
        return found.get(0);
    }

    /** What SoundSelection hands back for a chosen sound; runs until the slider has loaded it. */
    static void choose(VideoEditMain editor, com.braritia.twiddle.model.Sound sound) {
        tap(editor.findViewById(R.id.add_music));
        org.robolectric.shadows.ShadowActivity.IntentForResult selection =
                shadowOf(editor).getNextStartedActivityForResult();
        // The reply is a single-sound result, type "sound" with the Sound under the "sound" extra,
        // sent as RESULT_OK for the request just started.
        shadowOf(editor).receiveResult(selection.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("type", "sound").putExtra("sound", sound));
        // Several settle passes rather than one, so work queued by the result handler, and work
        // that queues in turn, all runs.
        for (int i = 0; i < 5; i++) settle();
    }

    /** One touch event of a user's finger on the view, at x across its middle, of a gesture begun at down. */
    static void touch(android.view.View view, int action, float x, long down) {
        // downTime is the gesture's start, shared by its DOWN, MOVE and UP events; y is the view's
        // vertical middle and 0 the meta state.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An editor on a recorded clip with the seed sound "Tone A" added. */
    static VideoEditMain editorWithTone() throws Exception {
        // Robolectric's MediaPlayer prepares only sources it has media info for: every sound lasts 2 s here.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        recorded("seed/post1.mp4");
        VideoEditMain editor = openEditor(new Intent(RuntimeEnvironment.getApplication(), VideoEditMain.class));
        // The first cat_funny sound is the one the tests expect to read "Tone A" on the first
        // slider.
        choose(editor, seedSound("cat_funny"));
        return editor;
    }

    @Test
    public void d19_tapOnTheVideoPausesAndPlaysAndTheTimelineSeeks() throws Exception {
        recorded("seed/post2.mp4");
        VideoEditMain editor = openEditor(new Intent(RuntimeEnvironment.getApplication(), VideoEditMain.class));
        // The first tap pauses, turning play-when-ready false and showing the play icon; the
        // second tap resumes.
        tap(editor.player.getVideoSurfaceView());
        assertTrue(!editor.getPlayer().getPlayWhenReady());
        assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.play).getVisibility());
        tap(editor.player.getVideoSurfaceView());
        assertTrue(editor.getPlayer().getPlayWhenReady());

        com.braritia.twiddle.views.VideoProgressBar timeline = editor.findViewById(R.id.progress_bar);
        // The bar drops jumps under 40 ms, so the press lands on the half the playing bar is not in.
        float at = timeline.getProgress() < 1000 ? 0.75f : 0.25f;
        long down = android.os.SystemClock.uptimeMillis();
        touch(timeline, android.view.MotionEvent.ACTION_DOWN, timeline.getWidth() * at, down);
        // Pressing the bar pauses and seeks to the touched time within 100 ms, e.g. 1500 ms for at
        // 0.75; releasing resumes playback.
        assertTrue(!editor.getPlayer().getPlayWhenReady());
        assertEquals(2000 * at, editor.getPlayer().getCurrentPosition(), 100);
        touch(timeline, android.view.MotionEvent.ACTION_UP, timeline.getWidth() * at, down);
        assertTrue(editor.getPlayer().getPlayWhenReady());
    }

    @Test
    public void d20_chosenSoundsFillTheThreeSlidersAFourthIsRefusedAndAMissingFileFails() throws Exception {
        VideoEditMain editor = editorWithTone();
        tap(editor.findViewById(R.id.add_music));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_CANCELED, null);
        // A cancelled selection adds nothing, so the second slider stays GONE.
        assertEquals(android.view.View.GONE, editor.findViewById(R.id.sound2).getVisibility());
        // Sounds fill the sliders in the order chosen: Tone A, Chime and Calm Hum on sliders 1 to
        // 3.
        choose(editor, seedSound("cat_cinematic"));
        choose(editor, seedSound("cat_ambient"));
        assertEquals("Tone A", ((android.widget.TextView) editor.findViewById(R.id.sound1).findViewById(R.id.song_name)).getText().toString());
        assertTrue(editor.findViewById(R.id.sound3).isShown());
        assertEquals(java.util.Arrays.asList("Tone A", "Chime", "Calm Hum"), editor.getSoundsFragment().getSelectedSoundNames());
        // With three sounds a fourth add starts no activity and shows a dialog with the up-to-3
        // text instead.
        tap(editor.findViewById(R.id.add_music));
        assertEquals(null, shadowOf(editor).getNextStartedActivityForResult());
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(editor.getString(R.string.up_to_3_sounds_allowed)));

        // Deleting slot 2 frees it; a sound whose file does not exist then fails: the slot stays
        // GONE, an error toast shows and the two earlier sounds remain.
        tap(editor.findViewById(R.id.sound2).findViewById(R.id.delete));
        com.braritia.twiddle.model.Sound gone = seedSound("cat_funny");
        gone.soundUrl = new File(RuntimeEnvironment.getApplication().getFilesDir(), "no-such.mp3").getPath();
        gone.setId("snd_gone");
        choose(editor, gone);
        assertEquals(android.view.View.GONE, editor.findViewById(R.id.sound2).getVisibility());
        assertEquals(editor.getString(R.string.error_loading_soudn), ShadowToast.getTextOfLatestToast());
        assertEquals(2, editor.getSoundsFragment().getSelectedSounds().size());
    }

    @Test
    public void d20_aPackSoundThatFailsToLoadLetsTheNextOneIn() throws Exception {
        VideoEditMain editor = editorWithTone();
        com.braritia.twiddle.model.Sound gone = seedSound("cat_funny");
        gone.soundUrl = new File(RuntimeEnvironment.getApplication().getFilesDir(), "no-such.mp3").getPath();
        gone.setId("snd_gone");
        // A recommendation pack of two cues, the missing-file sound first and the first
        // cat_ambient sound second.
        com.braritia.twiddle.model.AmbientProfile pack = new com.braritia.twiddle.model.AmbientProfile();
        pack.sounds = new java.util.ArrayList<>();
        for (com.braritia.twiddle.model.Sound sound : new com.braritia.twiddle.model.Sound[] {gone, seedSound("cat_ambient")}) {
            com.braritia.twiddle.model.SoundCue cue = new com.braritia.twiddle.model.SoundCue();
            cue.sound = sound;
            pack.sounds.add(cue);
        }
        tap(editor.findViewById(R.id.add_music));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("type", "recommendation").putExtra("recommendation", pack));
        for (int i = 0; i < 5; i++) settle();
        // Only Calm Hum ends up selected: the Tone A chosen before is gone, the failed cue is
        // dropped, and the next cue takes slider 1.
        assertEquals(java.util.Arrays.asList("Calm Hum"), editor.getSoundsFragment().getSelectedSoundNames());
        assertTrue(editor.findViewById(R.id.sound1).isShown());
    }
}
