/*
 * Checks the camera's recording modes, chosen from the carousel under the capture button: the
 * timer countdown, pitch mode's hand-off to the editor, and sound masks with their player, AI
 * model and music volume. chooseMode taps the mode page whose label matches. tapCapture presses
 * and releases capture at once. editorOpened waits for the editor activity to be started.
 * Sound-mask internals are read by reflection through field, because the tests assert on the
 * player, the target tag and the model interpreter.
 */
package com.braritia.twiddle.fragments;

import static com.braritia.twiddle.fragments.VideoRecordingFragmentTest.answerPermissions;
import static com.braritia.twiddle.fragments.VideoRecordingFragmentTest.cameraTab;
import static com.braritia.twiddle.fragments.VideoRecordingFragmentTest.hold;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.FragmentHostActivity;
import com.braritia.twiddle.activities.VideoEditMain;
import com.braritia.twiddle.ai.SoundPlayer;
import com.braritia.twiddle.database.FirestoreSetup;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** The camera's recording modes: timer, pitch, AI story, sound masks. */
public class VideoRecordingModesTest extends TwiddleTestCase {

    @Before
    public void soundsPlay() { // the device's media player can open the mask sounds
        // Every data source reports a duration of 1500 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    /** The user taps the mode's label in the carousel under the capture button. */
    static void chooseMode(VideoRecordingFragment camera, String label) {
        // Pages are scanned in child order and the first matching label is tapped. An unknown
        // label fails with the list of labels that do exist.
        ViewGroup modes = camera.recording_modes;
        for (int i = 0; i < modes.getChildCount(); i++) {
            View page = modes.getChildAt(i);
            if (label.equals(((TextView) page.findViewById(R.id.label)).getText().toString())) {
                tap(page);
                settle();
                return;
            }
        }
        throw new AssertionError("no mode " + label + " in " + texts(modes));
    }

    static void tapCapture(VideoRecordingFragment camera) {
        // DOWN and UP are sent back to back with no settle between them, so the press is a tap
        // rather than a hold.
        View capture = camera.getView().findViewById(R.id.button_capture);
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The editor the camera opened once its clips were joined, or null. */
    static Intent editorOpened() {
        // Makes up to 100 rounds. Each round drains the started intents and returns the first one
        // for VideoEditMain, dropping the others, then settles. Returns null if no editor intent
        // appears.
        for (int i = 0; i < 100; i++) {
            for (Intent next = nextStarted(); next != null; next = nextStarted())
                if (next.getComponent() != null && next.getComponent().getClassName().equals(VideoEditMain.class.getName()))
                    return next;
            settle();
        }
        return null;
    }

    /** A package-private field of the app's sound-mask classes. */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the owner's runtime class, not its superclasses.
        // setAccessible lifts Java's access check so a non-public field can be read.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static SoundPlayer soundPlayer(VideoRecordingFragment camera) throws ReflectiveOperationException {
        return (SoundPlayer) field(camera.cameraView, "soundPlayer");
    }

    static String path(Intent editor) {
        // The editor receives the sound as a URI string in soundUrl. Its path is used to check the
        // file on disk.
        return android.net.Uri.parse(editor.getStringExtra("soundUrl")).getPath();
    }

    @Test
    public void timerCountsDownFromFiveThenRecordsUntilTappedAgain() throws InterruptedException {
        VideoRecordingFragment camera = cameraTab("tara@example.com");
        answerPermissions(true);
        chooseMode(camera, "Timer");
        tapCapture(camera);
        Set<String> shown = new LinkedHashSet<>();
        // Steps the looper clock 50 ms at a time, up to 4000 rounds, until recording starts and
        // progress leaves 0. Each distinct countdown text is kept in first-seen order, so the list
        // must read exactly 5 down to 1.
        for (int i = 0; i < 4000 && camera.progressBar.getProgress() == 0; i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (camera.countdown.getText().length() > 0) shown.add(camera.countdown.getText().toString());
        }
        assertEquals(Arrays.asList("5", "4", "3", "2", "1"), new ArrayList<>(shown));

        // Recording continues until the bar reaches 2300. A second tap then stops it, and the
        // editor must get audio speed 1.0 and a sound file with content.
        for (int i = 0; i < 400 && camera.progressBar.getProgress() < 2300; i++) settle();
        tapCapture(camera);
        Intent editor = editorOpened();
        assertEquals(1.0f, editor.getFloatExtra("audioSpeed", 0), 0);
        assertTrue(new File(path(editor)).length() > 0);
    }

    @Test
    public void countdownStopsWhenTheModeChanges() {
        VideoRecordingFragment camera = cameraTab("ugo@example.com");
        answerPermissions(true);
        chooseMode(camera, "Timer");
        // The countdown is started, then Normal is chosen while it runs. After 120 settles nothing
        // may have been recorded, and the file button must still be visible.
        tapCapture(camera);
        settle();
        chooseMode(camera, "Normal");
        for (int i = 0; i < 120; i++) settle();
        assertEquals(0, (int) camera.progressBar.getProgress());
        assertEquals(View.VISIBLE, camera.file.getVisibility());
    }

    @Test
    public void pitchModeSendsEachClipToTheEditorAtHighPitch() {
        VideoRecordingFragment camera = cameraTab("pia@example.com");
        answerPermissions(true);
        // AI Story shows its own container. Switching on to Pitch must bring the capture button
        // back.
        chooseMode(camera, "AI Story");
        assertEquals(View.VISIBLE, camera.aiStoryContainer.getVisibility());
        chooseMode(camera, "Pitch");
        assertEquals(View.VISIBLE, camera.capture.getVisibility());

        hold(camera, 900);
        // A 900 ms clip is refused as too short, and no editor opens.
        assertEquals("The video is too short.", ShadowToast.getTextOfLatestToast());
        assertNull(editorOpened());
        hold(camera, 2300);
        // A 2300 ms clip goes to the editor at audio speed 1.15, with output_normal_speed.mp4
        // beside the sound file, and the clip list ends empty.
        Intent editor = editorOpened();
        assertEquals(1.15f, editor.getFloatExtra("audioSpeed", 0), 0);
        assertTrue(new File(new File(path(editor)).getParent(), "output_normal_speed.mp4").length() > 0);
        assertEquals(0, camera.getRecordings().size());
    }

    @Test
    public void masksModeListensForTheMaskAndRecords() throws Exception {
        VideoRecordingFragment camera = cameraTab("mara@example.com");
        answerPermissions(true);
        assertEquals(View.GONE, camera.masks_layout.getVisibility());
        chooseMode(camera, "Masks");
        assertEquals(View.VISIBLE, camera.masks_layout.getVisibility());
        assertEquals("cat|dog|", texts(camera.masks_list));
        assertTrue(camera.cameraView.isAIEnabled());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Music volume is set to 70% of the maximum, truncated: with a maximum of 15, 10.5 becomes
        // 10.
        assertEquals((int) (0.7f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Selecting the second page must switch the sound player to the dog tag, leave the player
        // idle and keep the loading indicator hidden.
        camera.masks_list.setCurrentItem(1, true);
        for (int i = 0; i < 20; i++) settle(); // frames are classified every 500 ms: the stand-in model finds nothing
        SoundPlayer dog = soundPlayer(camera);
        assertTrue(dog.isEnabled());
        assertEquals("dog", field(dog, "targetTag"));
        assertFalse(((MediaPlayer) field(dog, "player")).isPlaying());
        assertEquals(View.GONE, camera.ai_loading.getVisibility());

        hold(camera, 900);
        // Recording still works in masks mode.
        assertEquals(1, camera.getRecordings().size());

        shadowOf((MediaPlayer) field(dog, "player")).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); // the sound breaks off
        settle();
        // A player error must bring up the Warning dialog with the mask-loading message.
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
                .startsWith("Warning|The sound mask could not be loaded.|"));
    }

    @Test
    public void anotherMaskReleasesTheFirstMasksSoundAndModel() throws Exception {
        VideoRecordingFragment camera = cameraTab("sami@example.com");
        answerPermissions(true);
        chooseMode(camera, "Masks");
        SoundPlayer cat = soundPlayer(camera);
        Object catModel = field(camera.cameraView, "aiProcessor");
        camera.masks_list.setCurrentItem(1, true);
        settle();
        assertEquals("dog", field(soundPlayer(camera), "targetTag"));
        // After the switch, the cat player's player field and the cat model's interpreter must
        // both be null.
        assertNull(field(cat, "player"));
        assertNull(field(catModel, "interpreter"));
    }

    @Test
    public void masksModeWithoutMasksSaysSo() {
        // Deleting both soundMasks documents leaves nothing to list, so masks mode must show its
        // no-masks message and keep AI off.
        FirestoreSetup.getFirestore().collection("soundMasks").document("mask_cat").delete();
        FirestoreSetup.getFirestore().collection("soundMasks").document("mask_dog").delete();
        VideoRecordingFragment camera = cameraTab("nico@example.com");
        answerPermissions(true);
        chooseMode(camera, "Masks");
        assertEquals("No Sound Masks available for now. Please check your internet connection",
                texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).replace("|", ""));
        assertFalse(camera.cameraView.isAIEnabled());
    }

    @Test
    public void maskPushOpensTheCameraInMasksMode() throws Exception {
        com.braritia.twiddle.TwiddleApp.getAuth().createUserWithEmailAndPassword("olga@example.com", "secret1");
        settle();
        // The intent asks FragmentHostActivity for the camera with masksDefault set. The fragment,
        // tagged "0", must open straight into masks mode.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra("type", "camera").putExtra("masksDefault", true);
        ActivityController<FragmentHostActivity> host = Robolectric.buildActivity(FragmentHostActivity.class, push).setup();
        host.pause(); // under the system's permission dialog
        settle();
        answerPermissions(true);
        // The activity is resumed only after the permission answer, then settled 20 times before
        // the fragment is read.
        host.resume();
        for (int i = 0; i < 20; i++) settle();
        VideoRecordingFragment camera = (VideoRecordingFragment) host.get().getSupportFragmentManager().findFragmentByTag("0");
        assertEquals(View.VISIBLE, camera.masks_layout.getVisibility());
        assertTrue(camera.cameraView.isAIEnabled());
    }

    @Test
    public void leavingMasksModeOrTheCameraTabStopsListeningUntilBack() throws Exception {
        VideoRecordingFragment camera = cameraTab("remy@example.com");
        answerPermissions(true);
        chooseMode(camera, "Masks");
        SoundPlayer cat = soundPlayer(camera);
        // Choosing Timer must turn AI off, drop the sound player and null the old player's player
        // field.
        chooseMode(camera, "Timer");
        assertFalse(camera.cameraView.isAIEnabled());
        assertNull(soundPlayer(camera));
        assertNull(field(cat, "player"));

        chooseMode(camera, "Masks");
        assertTrue(camera.cameraView.isAIEnabled());
        ((BottomNavigationView) camera.getActivity().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_home);
        settle();
        assertFalse(camera.cameraView.isAIEnabled());
        assertNull(soundPlayer(camera));
        ((BottomNavigationView) camera.getActivity().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_camera);
        settle();
        assertTrue(camera.cameraView.isAIEnabled()); // back on the camera tab, still in masks mode
    }
}
