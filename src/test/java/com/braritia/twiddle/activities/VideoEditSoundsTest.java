/*
 * Drives the editor's sound sliders and volume sheet through helpers from VideoEditMainTest. Each
 * test starts from editorWithTone, a recorded clip with Tone A on the first slider and every sound
 * given a 2 s length. It then touches the slider, taps delete or moves seek bars with key events
 * and checks the selected PlaybackState and its MediaPlayer. After each test letProcessingEnd
 * pauses the opened editors and lets background processing finish.
 */
package com.braritia.twiddle.activities;

import static com.braritia.twiddle.activities.VideoEditMainTest.choose;
import static com.braritia.twiddle.activities.VideoEditMainTest.editorWithTone;
import static com.braritia.twiddle.activities.VideoEditMainTest.seedSound;
import static com.braritia.twiddle.activities.VideoEditMainTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;

/** D21 set a sound's range, D22 remove a sound, D23 set volumes: the editor's sound sliders and volume sheet. */
public class VideoEditSoundsTest extends TwiddleTestCase {

    @After
    public void processingEnds() throws Exception {
        VideoEditMainTest.letProcessingEnd();
    }

    @Test
    public void d21_draggingTheStartHandleSetsTheRangeAndTheSoundPlaysOnlyInside() throws Exception {
        VideoEditMain editor = editorWithTone();
        com.braritia.twiddle.views.WaveformSlider slider = editor.findViewById(R.id.sound1);
        long down = android.os.SystemClock.uptimeMillis();
        // A tap, down and up at the middle, activates the slider and shows its left handle.
        touch(slider, android.view.MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, down);
        touch(slider, android.view.MotionEvent.ACTION_UP, slider.getWidth() / 2f, down);
        assertTrue(slider.isActivated());
        assertEquals(android.view.View.VISIBLE, slider.findViewById(R.id.left).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        down = android.os.SystemClock.uptimeMillis();
        // The drag starts 2 px from the left edge, on the start handle, and ends 2 px past the
        // middle; on the 2000 ms sound the middle is 1000 ms, so the start is checked at 1000 ± 20
        // while the end stays at 2000.
        touch(slider, android.view.MotionEvent.ACTION_DOWN, 2, down);
        touch(slider, android.view.MotionEvent.ACTION_MOVE, slider.getWidth() / 4f, down);
        touch(slider, android.view.MotionEvent.ACTION_MOVE, slider.getWidth() / 2f + 2, down);
        touch(slider, android.view.MotionEvent.ACTION_UP, slider.getWidth() / 2f + 2, down);
        com.braritia.twiddle.model.PlaybackState tone = editor.getSoundsFragment().getSelectedSounds().get(0);
        assertEquals(1000, tone.start, 20);
        assertEquals(2000, tone.start + tone.total_selected);
        // Moving the start handle also seeks the player to the new start, within 50 ms.
        assertEquals(tone.start, editor.getPlayer().getCurrentPosition(), 50);

        // updatePlayback takes a video position: 800 lies before the 1000 ms start, so the sound
        // is silent; 1500 is inside, so it plays; 2090 is past the 2000 ms end, so it stops.
        editor.getSoundsFragment().updatePlayback(800);
        assertTrue(!tone.sound.isPlaying());
        editor.getSoundsFragment().updatePlayback(1500);
        assertTrue(tone.sound.isPlaying());
        editor.getSoundsFragment().updatePlayback(1990 + 100);
        assertTrue(!tone.sound.isPlaying());

        // A tap on the video first only lets go of the focused sound.
        tap(editor.player.getVideoSurfaceView());
        assertTrue(!slider.isActivated());
    }

    @Test
    public void d22_removeFreesTheSlotForTheNextSound() throws Exception {
        VideoEditMain editor = editorWithTone();
        com.braritia.twiddle.views.WaveformSlider slider = editor.findViewById(R.id.sound1);
        // The MediaPlayer is taken before the delete so its state can still be checked once the
        // PlaybackState is gone.
        android.media.MediaPlayer player = editor.getSoundsFragment().getSelectedSounds().get(0).sound;
        tap(slider.findViewById(R.id.delete));
        assertEquals(android.view.View.GONE, slider.getVisibility());
        assertTrue(editor.getSoundsFragment().getSelectedSounds().isEmpty());
        // END is the state a MediaPlayer enters after release().
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // The freed first slider takes the next chosen sound.
        choose(editor, seedSound("cat_ambient"));
        assertTrue(slider.isShown());
        assertEquals(java.util.Arrays.asList("Calm Hum"), editor.getSoundsFragment().getSelectedSoundNames());
    }

    @Test
    public void d23_volumeSheetSetsAmbientAndSoundVolumes() throws Exception {
        VideoEditMain editor = editorWithTone();
        tap(editor.findViewById(R.id.volume_control));
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Tone A", ((android.widget.TextView) sheet.findViewById(R.id.music1)).getText().toString());
        // Only one sound is selected, so the row for a second sound is hidden.
        assertEquals(android.view.View.GONE, sheet.findViewById(R.id.layout_sound2).getVisibility());
        android.widget.SeekBar ambient = sheet.findViewById(R.id.ambient_seekbar);
        android.widget.SeekBar tone = sheet.findViewById(R.id.sound1_seekbar);
        // The seek bars are stepped with D-pad key presses, at most 100 each: ambient down to 80,
        // the Tone A bar up to 60.
        for (int i = 0; i < 100 && ambient.getProgress() > 80; i++) ambient.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_LEFT,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_LEFT));
        for (int i = 0; i < 100 && tone.getProgress() < 60; i++) tone.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_RIGHT,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_RIGHT));
        // Seek bar values are percentages: 80 becomes volume 0.8 on the video player and 60
        // becomes 0.6 on the sound's MediaPlayer.
        assertEquals(80, (int) editor.getAmbientVolume());
        assertEquals(0.8f, ((com.google.android.exoplayer2.ExoPlayer) editor.getPlayer()).getAudioComponent().getVolume(), 0.01f);
        com.braritia.twiddle.model.PlaybackState state = editor.getSoundsFragment().getSelectedSounds().get(0);
        assertEquals(0.6f, state.sound_volume, 0.01f);
        assertEquals(0.6f, shadowOf(state.sound).getLeftVolume(), 0.01f);
        // getVolumes lists the ambient volume first, then each selected sound's.
        assertEquals(java.util.Arrays.asList(80, 60), editor.getSoundsFragment().getVolumes());
    }
}
