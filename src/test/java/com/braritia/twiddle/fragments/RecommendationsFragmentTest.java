/*
 * Robolectric tests of the sound pack recommendations in SoundSelection, opened from VideoEditor's
 * add-music button. RecommendationServer is started before each test and stopped after it. The
 * helpers chain together: editor() fakes a 2 s clip and opens the editor, and openSelection()
 * starts the selection activity from the editor's request. list() waits for an answer or an error
 * and lays the list out, and row() and expand() find rows by name. The tests check which packs
 * load, the error and reload path without sign-in, applying a pack back into the editor, and the
 * sound info dialog with its buy link.
 */
package com.braritia.twiddle.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.SoundSelection;
import com.braritia.twiddle.activities.VideoEditMain;
import com.braritia.twiddle.activities.VideoEditMainTest;
import com.example.functions.RecommendationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecommendationsFragmentTest extends TwiddleTestCase {

    @Before
    public void service() throws Exception {
        // Each test gets a fresh recommendation service, and serviceDown() stops it so the next
        // test's start does not clash.
        RecommendationServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void serviceDown() throws Exception {
        RecommendationServer.stop();
        // Also lets the editor's background processing finish, so it does not run on into the next
        // test.
        com.braritia.twiddle.activities.VideoEditMainTest.letProcessingEnd();
    }

    /** What the device's media framework tells of the clip (Robolectric decodes nothing): 2 s, frames at 0 and 1 s. */
    static File described(File clip) {
        // The same metadata is registered under both a path source and a Uri source, so either way
        // of opening the clip finds it.
        for (DataSource source : new DataSource[] {DataSource.toDataSource(clip.getAbsolutePath()),
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(clip))}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            // Steps in microseconds: us = 0 and us = 1,000,000 pass the test against 2,000,000,
            // giving exactly two 32×32 frames.
            for (long us = 0; us < 2000 * 1000; us += 1000 * 1000)
                ShadowMediaMetadataRetriever.addFrame(source, us, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        }
        return clip;
    }

    /** The editor on a recorded clip (its frames analysed in the background), then its sound selection. */
    static SoundSelection openSelection(VideoEditMain editor) {
        tap(editor.findViewById(R.id.add_music));
        // The editor's add-music tap only records a started-for-result intent, and that intent is
        // replayed here into a real SoundSelection.
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SoundSelection.class, intent).setup().get();
    }

    static VideoEditMain editor() throws Exception {
        // Any MediaPlayer data source reports 2000 ms, matching the 2 s the retriever reports for
        // the clip.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        described(VideoEditMainTest.recorded("seed/post1.mp4"));
        return VideoEditMainTest.openEditor(new Intent(RuntimeEnvironment.getApplication(), VideoEditMain.class));
    }

    /** The recommendation list once its answer is there, laid out. */
    static RecyclerView list(SoundSelection selection) {
        RecyclerView list = selection.findViewById(R.id.list);
        // Keeps settling, at most 300 times, while the loading view is visible or there is neither
        // an adapter nor a visible error layout. It stops once a list or an error is there.
        for (int i = 0; i < 300 && (selection.findViewById(R.id.loading).getVisibility() == View.VISIBLE
                || list.getAdapter() == null && selection.findViewById(R.id.error_layout).getVisibility() != View.VISIBLE); i++)
            settle();
        layout(list);
        return list;
    }

    /** Lays the list out on a tall screen (the window's own pass gives it a few rows only). */
    static void layout(View view) {
        // Exact 1000×20000 specs make the RecyclerView bind enough children for every row to be
        // found among its children.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 20000);
    }

    /** The list row whose R.id.name reads name. */
    static View row(RecyclerView list, String name) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            // Scrolling to each position and laying out again makes sure an off-screen row gets
            // bound before its children are searched.
            list.scrollToPosition(p);
            layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.name);
                if (text != null && name.contentEquals(text.getText())) return list.getChildAt(i);
            }
        }
        // The failure message lists every text in the list, so a missing or renamed pack is easy
        // to see.
        throw new AssertionError(name + " not in " + texts(list));
    }

    /** Opens a pack's row (a tap on it) and gives its nested sound list. */
    static RecyclerView expand(RecyclerView list, String pack) {
        tap(row(list, pack));
        layout(list);
        // The row is looked up again after the tap and relayout, because the earlier row view may
        // have been rebound.
        RecyclerView sounds = row(list, pack).findViewById(R.id.sounds);
        layout(sounds);
        return sounds;
    }

    @Test
    public void d31_packsForTheEditedVideoComeFromTheService() throws Exception {
        TwiddleApp.getAuth().createUserWithEmailAndPassword("dora@example.com", "secret12");
        SoundSelection selection = openSelection(editor());
        RecyclerView list = list(selection);
        // The service returns three packs for this clip, each with two sounds.
        assertEquals(3, list.getAdapter().getItemCount());
        for (String pack : new String[] {"Calm evening", "Party beeps", "Movie night"})
            assertEquals("2 sounds", ((TextView) row(list, pack).findViewById(R.id.number_of_sounds)).getText().toString());
        assertEquals(View.GONE, selection.findViewById(R.id.error_layout).getVisibility());
        // Expanding a pack shows its sounds in service order.
        assertEquals(java.util.Arrays.asList("Calm Hum", "Chime"), names(expand(list, "Calm evening")));
    }

    @Test
    public void d31_withoutSignInNothingIsRecommendedAndReloadAsksAgain() throws Exception {
        // No sign-in here, so the request fails and the error layout is shown instead of a list.
        SoundSelection selection = openSelection(editor());
        list(selection);
        assertEquals(View.VISIBLE, selection.findViewById(R.id.error_layout).getVisibility());
        TwiddleApp.getAuth().createUserWithEmailAndPassword("erik@example.com", "secret34");
        settle();
        tap(selection.findViewById(R.id.reload));
        // Once signed in, reload sends the request again and the list fills. list() waits for it
        // again before the texts are read.
        assertTrue(texts(list(selection)).contains("Calm evening|"));
        assertEquals(View.GONE, selection.findViewById(R.id.error_layout).getVisibility());
    }

    static List<String> names(RecyclerView sounds) {
        List<String> names = new ArrayList<>();
        // Only attached children are read, so this relies on the caller having laid the nested
        // list out tall enough.
        for (int i = 0; i < sounds.getChildCount(); i++)
            names.add(((TextView) sounds.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return names;
    }

    @Test
    public void d32_applyingAPackPlacesItsSoundsInTheEditor() throws Exception {
        TwiddleApp.getAuth().createUserWithEmailAndPassword("dora@example.com", "secret12");
        VideoEditMain editor = editor();
        SoundSelection selection = openSelection(editor);
        RecyclerView list = list(selection);
        expand(list, "Calm evening");
        tap(row(list, "Calm evening").findViewById(R.id.apply));
        assertTrue(selection.isFinishing());
        // Robolectric does not deliver activity results by itself, so the selection's result code
        // and intent are handed to the editor by hand.
        shadowOf(editor).receiveResult(new Intent(editor, SoundSelection.class),
                shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        // The sounds are added asynchronously, so this waits up to 20 settles until two are
        // selected.
        for (int i = 0; i < 20 && editor.getSoundsFragment().getSelectedSounds().size() < 2; i++) settle();
        assertEquals(java.util.Arrays.asList("Calm Hum", "Chime"), editor.getSoundsFragment().getSelectedSoundNames());
        // The applied pack also sets the editor's ambient volume and a start offset of 1000 for
        // the second sound.
        assertEquals(40, (int) editor.getAmbientVolume());
        assertEquals(1000, editor.getSoundsFragment().getSelectedSounds().get(1).start);
    }

    @Test
    public void d33_soundInfoShowsTheSoundAndItsBuyLink() throws Exception {
        TwiddleApp.getAuth().createUserWithEmailAndPassword("dora@example.com", "secret12");
        SoundSelection selection = openSelection(editor());
        RecyclerView sounds = expand(list(selection), "Movie night");
        tap(row(sounds, "Paid Tone").findViewById(R.id.info));
        // The info dialog is a DialogFragment found by its "music_info" tag.
        DialogFragment info = (DialogFragment) selection.getSupportFragmentManager().findFragmentByTag("music_info");
        View shown = info.getDialog().getWindow().getDecorView();
        // The texts must hold the sound's name, label and length, and the failure message shows
        // what was found.
        assertTrue(texts(shown), texts(shown).contains("Paid Tone|Seed Label|2 ''|"));
        tap(shown.findViewById(R.id.buy_now));
        // Buy now opens the pack's shop link as an ACTION_VIEW intent.
        Intent shop = nextStarted();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://shop.example/track/paid-tone", shop.getDataString());

        // btSave closes the first dialog, and the second lookup by the same tag gets the new
        // dialog shown for Chime.
        tap(shown.findViewById(R.id.btSave));
        tap(row(sounds, "Chime").findViewById(R.id.info));
        info = (DialogFragment) selection.getSupportFragmentManager().findFragmentByTag("music_info");
        // Chime has no buy link, so its dialog hides the buy button.
        assertEquals(View.GONE, info.getDialog().findViewById(R.id.buy_now).getVisibility());
    }
}
