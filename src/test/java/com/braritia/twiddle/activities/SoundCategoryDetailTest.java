/*
 * Robolectric tests that drive the category detail screen the way a user reaches it.
 * categoryIntent opens SoundSelection, taps the named category row and captures the intent it
 * starts for a result, and openCategory starts the detail activity from that captured intent. row
 * lays a RecyclerView out in a fixed box so its children exist, then finds the child whose texts
 * contain a name; the other test classes in this package reuse it. The tests then tap rows,
 * preview images and hearts, and check visibility, drawable resources, activity results and stored
 * favourites, which favouriteIds reads back through DatabaseUtilities.
 */
package com.braritia.twiddle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.Sound;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/** D26 browse a category, D28 preview a sound, D29 favourite a sound: the sound rows of SoundBrowserAdapter. */
public class SoundCategoryDetailTest extends TwiddleTestCase {

    @Before
    public void playableSounds() {
        // Every MediaPlayer in these tests reports a 2000 ms duration and no preparation delay, so
        // a preview prepares as soon as pending work runs;
        // d28_leavingWhileThePreviewLoadsPlaysNothing overrides the delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** The category screen as SoundSelection opens it for the row of the named category. */
    static SoundCategoryDetail openCategory(String name) {
        return start(SoundCategoryDetail.class, categoryIntent(name));
    }

    /** The intent SoundSelection starts for the row of the named category. */
    static Intent categoryIntent(String name) {
        // The intent comes from SoundSelection itself rather than being built by hand, so its
        // extras are whatever the real category row sends.
        SoundSelection selection = start(SoundSelection.class, new Intent());
        tap(row(selection.findViewById(R.id.categories), name));
        // Only an activity started for a result shows up here; if the tap started nothing, this
        // dereferences null and the test fails.
        Intent detail = shadowOf(selection).getNextStartedActivityForResult().intent;
        assertEquals(SoundCategoryDetail.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    /** The row of a list whose texts contain the text. */
    static View row(RecyclerView list, String text) {
        // RecyclerView creates and binds child views only during layout, so without this measure
        // and layout getChildCount would stay zero and no row could be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        settle();
        // Only rows that are currently laid out are children, so an item beyond the box's height
        // is not found; d26_withAdsInTheListTheLastOfTwentySoundsStillShows scrolls first for that
        // reason.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        // The message lists every text that was laid out, to show which rows did exist.
        throw new AssertionError(text + " not in " + texts(list));
    }

    @Test
    public void d26_categoryListsItsShownSoundsAndApplyReturnsTheChosenOne() {
        SoundCategoryDetail detail = openCategory("Funny");
        assertEquals("Funny", ((android.widget.TextView) detail.findViewById(R.id.title)).getText().toString());
        RecyclerView list = detail.findViewById(R.id.sounds_list);
        // Funny lists exactly one sound, and the next assertion checks that the two other names
        // are not rendered.
        assertEquals(1, list.getAdapter().getItemCount());
        View tone = row(list, "Tone A");
        assertFalse(texts(list).contains("Old Beep") || texts(list).contains("Paid Tone"));
        // The apply button stays hidden until its row is tapped; tapping apply then finishes the
        // screen with RESULT_OK and the chosen Sound under the "sound" extra.
        assertEquals(View.GONE, tone.findViewById(R.id.apply).getVisibility());
        tap(tone);
        assertEquals(View.VISIBLE, tone.findViewById(R.id.apply).getVisibility());
        tap(tone.findViewById(R.id.apply));
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("snd_tone", ((Sound) shadowOf(detail).getResultIntent().getSerializableExtra("sound")).getId());

        // The back button leaves this second screen with RESULT_CANCELED rather than a result.
        SoundCategoryDetail other = openCategory("Cinematic");
        assertTrue(texts(other.findViewById(R.id.sounds_list)).contains("Chime"));
        tap(other.findViewById(R.id.back));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void d26_withAdsInTheListTheLastOfTwentySoundsStillShows() {
        settle();
        // Remote config defaults turn ads_in_music on, and settle is called until the returned
        // task completes so the flag is in place before the screen opens.
        com.google.android.gms.tasks.Task<Void> ads = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance()
                .setDefaultsAsync(java.util.Collections.singletonMap("ads_in_music", true));
        while (!ads.isComplete()) settle();
        // i runs from 10 to 28, adding 19 tracks to cat_funny; with the one sound Funny already
        // lists that makes the twenty of the test's name, and Track 28 is the last.
        for (int i = 10; i < 29; i++) {
            java.util.Map<String, Object> sound = new java.util.HashMap<>();
            sound.put("name", "Track " + i);
            sound.put("category", "cat_funny");
            sound.put("isHidden", false);
            com.braritia.twiddle.database.FirestoreSetup.getFirestore().collection("sounds").document("t" + i).set(sound);
        }
        RecyclerView list = openCategory("Funny").findViewById(R.id.sounds_list);
        // scrollToPosition only takes effect at the next layout, hence the fresh measure and
        // layout after it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The list's texts are the failure message, so a miss shows what was rendered instead.
        assertTrue(texts(list), texts(list).contains("Track 28|"));
    }

    @Test
    public void d28_imageTapPlaysThePreviewAndASecondTapStopsIt() {
        SoundCategoryDetail detail = openCategory("Cinematic");
        View chime = row(detail.findViewById(R.id.sounds_list), "Chime");
        ImageView button = chime.findViewById(R.id.pause_preview);
        // The first tap on the image starts the preview; after settling, the loading indicator is
        // gone and pause_preview holds the pause drawable, and a second tap swaps it back to play.
        // getCreatedFromResId tells which drawable resource the ImageView was given.
        tap(chime.findViewById(R.id.sound_image));
        settle();
        assertEquals(View.GONE, chime.findViewById(R.id.preview_loading).getVisibility());
        assertEquals(R.drawable.pause_preview, shadowOf(button.getDrawable()).getCreatedFromResId());
        tap(chime.findViewById(R.id.sound_image));
        assertEquals(R.drawable.play_preview, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void d28_unreadablePreviewShowsTheError() {
        SoundCategoryDetail detail = openCategory("Funny");
        View tone = row(detail.findViewById(R.id.sounds_list), "Tone A");
        // ShadowMediaPlayer keys exceptions by data source, so the IOException fires only if the
        // preview opens exactly this path under the app's files directory.
        String path = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "seed/tone.mp3").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        tap(tone.findViewById(R.id.sound_image));
        // The error text is searched for in the whole decor view.
        assertTrue(texts(detail.getWindow().getDecorView()).contains(detail.getString(R.string.error_previewing)));
    }

    @Test
    public void d28_leavingWhileThePreviewLoadsPlaysNothing() {
        // A 500 ms preparation delay keeps the preview still preparing when the activity is paused
        // below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 500));
        // Built through an ActivityController instead of start so the test can call pause on it.
        ActivityController<SoundCategoryDetail> detail = Robolectric.buildActivity(SoundCategoryDetail.class,
                categoryIntent("Cinematic")).setup();
        View chime = row(detail.get().findViewById(R.id.sounds_list), "Chime");
        tap(chime.findViewById(R.id.sound_image));
        detail.pause();
        // Settling after the pause lets the preparation finish; the icon must still be the play
        // drawable, so nothing started once the screen was left.
        settle();
        assertEquals(R.drawable.play_preview,
                shadowOf(((ImageView) chime.findViewById(R.id.pause_preview)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void d29_theHeartShowsOnceAUserIsSignedIn() {
        View heart = row(openCategory("Funny").findViewById(R.id.sounds_list), "Tone A").findViewById(R.id.favorite_button);
        assertEquals(View.GONE, heart.getVisibility()); // no user yet, not even a guest
        // Creating the account signs that user in, and a new screen is opened so the heart is
        // checked on a freshly bound row.
        TwiddleApp.getAuth().createUserWithEmailAndPassword("gus@example.com", "secret12");
        settle();
        heart = row(openCategory("Funny").findViewById(R.id.sounds_list), "Tone A").findViewById(R.id.favorite_button);
        assertEquals(View.VISIBLE, heart.getVisibility());
    }

    @Test
    public void d29_heartAddsAndRemovesAFavouriteAndAGuestIsAskedToSignIn() {
        TwiddleApp.getAuth().createUserWithEmailAndPassword("fern@example.com", "secret12");
        settle();
        SoundCategoryDetail detail = openCategory("Funny");
        RecyclerView list = detail.findViewById(R.id.sounds_list);
        // An unfavourited sound shows the grey line heart; after a tap and a settle the filled
        // heart appears and the id is stored, and a second tap reverses both.
        ImageView heart = row(list, "Tone A").findViewById(R.id.favorite_button);
        assertEquals(R.drawable.line_heart_grey, shadowOf(heart.getDrawable()).getCreatedFromResId());
        tap(heart);
        settle();
        // The row is looked up again after settling rather than reusing the earlier view, since
        // the adapter may have rebound it.
        heart = row(list, "Tone A").findViewById(R.id.favorite_button);
        assertEquals(R.drawable.filled_heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(java.util.Arrays.asList("snd_tone"), favouriteIds());
        tap(heart);
        settle();
        assertEquals(R.drawable.line_heart_grey,
                shadowOf(((ImageView) row(list, "Tone A").findViewById(R.id.favorite_button)).getDrawable()).getCreatedFromResId());
        assertTrue(favouriteIds().isEmpty());

        // With nobody signed in, tapping the heart changes nothing and shows a dialog carrying
        // must_sign_in instead.
        TwiddleApp.getAuth().signOut();
        tap(row(list, "Tone A").findViewById(R.id.favorite_button));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(detail.getString(R.string.must_sign_in)));
    }

    /** The favourite sound ids stored for the signed-in user. */
    static java.util.List<String> favouriteIds() {
        java.util.List<String> ids = new java.util.ArrayList<>();
        // The callback adds into the list made above; settle runs before returning so the data can
        // arrive, and if the callback has not run the list comes back empty.
        DatabaseUtilities.loadFavouriteSoundIds(new com.braritia.twiddle.backend.DataCallback<java.util.List<String>>() {
            @Override
            public void onDataAvailable(java.util.List<String> data) {
                ids.addAll(data);
            }
        }, false);
        settle();
        return ids;
    }
}
