/*
 * Robolectric tests for the sound picker. Picking through a category, searching and the favourites
 * tab each end in chosen, which checks that SoundSelection finished with RESULT_OK and type
 * "sound" and returns the Sound extra. A category pick runs two activities, and the detail
 * screen's result is fed back with receiveResult, as the framework would on return. Rows are found
 * with SoundCategoryDetailTest.row, and favourites finds the favourites page among the fragment
 * manager's fragments.
 */
package com.braritia.twiddle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.Sound;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** D25 choose a sound, D27 search sounds, D30 favourite sounds tab. */
public class SoundSelectionTest extends TwiddleTestCase {

    @Before
    public void playableSounds() {
        // Every player reports 2000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private static Sound chosen(Activity selection) {
        assertTrue(selection.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        assertEquals("sound", shadowOf(selection).getResultIntent().getStringExtra("type"));
        return (Sound) shadowOf(selection).getResultIntent().getSerializableExtra("sound");
    }

    /** The favourites page's view. */
    private static View favourites(SoundSelection selection) {
        // Only fragments already added to the manager are searched; if the favourites page is not
        // among them, the test fails with an error.
        for (androidx.fragment.app.Fragment page : selection.getSupportFragmentManager().getFragments())
            if (page instanceof com.braritia.twiddle.fragments.FavouriteSoundsFragment) return page.getView();
        throw new AssertionError("no favourites page");
    }

    @Test
    public void d25_categoryPickIsRelayedAsASoundAndCloseCancels() {
        SoundSelection selection = start(SoundSelection.class, new Intent());
        String categories = texts(selection.findViewById(R.id.categories));
        assertTrue(categories, categories.contains("Funny") && categories.contains("Ambient") && categories.contains("Cinematic"));
        // Tapping a category starts SoundCategoryDetail for a result; the test then starts that
        // activity itself from the captured intent.
        tap(SoundCategoryDetailTest.row(selection.findViewById(R.id.categories), "Ambient"));
        org.robolectric.shadows.ShadowActivity.IntentForResult detail = shadowOf(selection).getNextStartedActivityForResult();
        SoundCategoryDetail ambient = start(SoundCategoryDetail.class, detail.intent);
        View calm = SoundCategoryDetailTest.row(ambient.findViewById(R.id.sounds_list), "Calm Hum");
        tap(calm);
        tap(calm.findViewById(R.id.apply));
        // The detail screen's result code and intent are handed back to SoundSelection by hand,
        // keyed by the same intent that started it.
        shadowOf(selection).receiveResult(detail.intent, shadowOf(ambient).getResultCode(), shadowOf(ambient).getResultIntent());
        assertEquals("snd_calm", chosen(selection).getId());

        SoundSelection closed = start(SoundSelection.class, new Intent());
        // Closing without a pick gives RESULT_CANCELED.
        tap(closed.findViewById(R.id.close));
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }

    @Test
    public void d27_searchByTagListsMatchesAndAPickReturnsIt() {
        SoundSelection selection = start(SoundSelection.class, new Intent());
        EditText bar = selection.findViewById(R.id.search_bar);
        RecyclerView results = selection.findViewById(R.id.recycler_results);
        // A query with no matches shows the no_sounds text in the search container.
        bar.setText("zzz");
        settle();
        assertTrue(texts(selection.findViewById(R.id.search_container)).contains(selection.getString(R.string.no_sounds)));
        // "Tone" yields exactly two results: Tone A, and also Calm Hum, whose name does not
        // contain it, which the test name ties to tags.
        bar.setText("Tone");
        settle();
        SoundCategoryDetailTest.row(results, "Tone A");
        SoundCategoryDetailTest.row(results, "Calm Hum");
        assertEquals(2, results.getAdapter().getItemCount());
        // Tapping a search result returns that sound at once, without an apply step.
        bar.setText("cinematic");
        settle();
        tap(SoundCategoryDetailTest.row(results, "Chime"));
        assertEquals("snd_chime", chosen(selection).getId());
    }

    @Test
    public void d30_favouritesTabListsTheUsersSoundsAndAGuestSeesTheEmptyState() {
        SoundSelection guest = start(SoundSelection.class, new Intent());
        // A visitor without an account sees the empty-state layout on the favourites page.
        assertEquals(View.VISIBLE, favourites(guest).findViewById(R.id.no_sounds_layout).getVisibility());

        TwiddleApp.getAuth().createUserWithEmailAndPassword("gale@example.com", "secret12");
        settle();
        // Both ids are stored for the newly created user before the picker opens, so the page has
        // them when it loads.
        DatabaseUtilities.addFavouriteSound("snd_chime");
        DatabaseUtilities.addFavouriteSound("snd_calm");
        settle();
        SoundSelection selection = start(SoundSelection.class, new Intent());
        ((androidx.viewpager.widget.ViewPager) selection.findViewById(R.id.container)).setCurrentItem(1);
        // The pager was moved to item 1, the favourites page, and settling lets its list load.
        settle();
        RecyclerView list = favourites(selection).findViewById(R.id.list);
        assertEquals(View.GONE, favourites(selection).findViewById(R.id.no_sounds_layout).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        View chime = SoundCategoryDetailTest.row(list, "Chime");
        tap(chime);
        tap(chime.findViewById(R.id.apply));
        assertEquals("snd_chime", chosen(selection).getId());
    }
}
