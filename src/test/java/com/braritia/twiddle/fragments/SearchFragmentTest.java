/*
 * Robolectric tests of the search tab in FeedlineActivity. Its ViewPager has pages for popular
 * tags, people, sounds and hashtags. openSearch() signs a user in, switches the bottom navigation
 * to search and moves the pager to a page. shownFragment() and page() then find the visible
 * fragment and the view of one pager page, and type() drives the search bar. The tests check
 * result counts, the empty-state texts, and where taps lead: a post on the home tab, a profile, or
 * a PostsViewFragment grid. They also check how back presses unwind these screens.
 */
package com.braritia.twiddle.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.braritia.twiddle.activities.PostsViewFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class SearchFragmentTest extends TwiddleTestCase {

    /**
     * Both are set by openSearch(), and every other helper reads them, so openSearch() must run
     * first in each test.
     */
    private FeedlineActivity activity;
    private View search;

    /** Signs a made-up user in, opens the main screen and its search tab on the given page. */
    private void openSearch(int page) {
        // A fresh user is signed up through ProfileFragmentTest's helper before the activity
        // starts.
        ProfileFragmentTest.signUp("lena", "Lena", "Park");
        activity = start(FeedlineActivity.class, null);
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_search);
        settle();
        // The search fragment's root view, where the search bar, back button and pager live.
        search = shownFragment().getView();
        ((ViewPager) search.findViewById(R.id.container)).setCurrentItem(page);
        settle();
    }

    private Fragment shownFragment() {
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Walks the fragment list from the end and returns the last visible one, or null when none
        // is visible.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) return fragments.get(i);
        }
        return null;
    }

    private View page(int index) {
        ViewPager pager = search.findViewById(R.id.container);
        // A child fragment counts as page index only if its view is attached to the pager and the
        // adapter's getItem(index) returns that same fragment.
        for (Fragment fragment : shownFragment().getChildFragmentManager().getFragments()) {
            if (fragment.getView() != null && pager.indexOfChild(fragment.getView()) >= 0
                    && fragment == ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index)) {
                return fragment.getView();
            }
        }
        // Fails when no attached fragment matches, for example when the pager has not created that
        // page yet.
        throw new AssertionError("no page " + index);
    }

    private void type(String text) {
        ((TextView) search.findViewById(R.id.searchBar)).setText(text);
        // Setting the text starts the search, and settle lets the results arrive before anything
        // is asserted.
        settle();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A 1080×1920 layout binds enough rows for findViewHolderForAdapterPosition to return
        // non-null holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Lays out first, since an unlaid-out list has no view holder and this would throw.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static ListView laidOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void backClearsTheQueryThenLeavesTheSearchTab() {
        openSearch(0);
        type("Dance");
        assertEquals(View.VISIBLE, search.findViewById(R.id.back).getVisibility());

        // The first back only clears the query and hides the back button, and the tab stays on
        // search.
        search.findViewById(R.id.back).performClick();
        settle();
        assertEquals("", ((TextView) search.findViewById(R.id.searchBar)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.back).getVisibility());
        // The second back, with an empty query, returns to the home tab.
        activity.onBackPressed();
        settle();
        assertEquals(R.id.navigation_home, ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getSelectedItemId());
        assertTrue(shownFragment() instanceof HomeFragment);
    }

    @Test
    public void popularShowsTagRowsAndATagSearchOpensAPost() {
        openSearch(0);
        RecyclerView tags = page(0).findViewById(R.id.search_open);
        // Two tag rows plus one more adapter item.
        assertEquals(2 + 1, tags.getAdapter().getItemCount());
        String first = ((TextView) row(tags, 0).findViewById(R.id.tag_title)).getText().toString();
        // Which tag comes first is not fixed, so either one is accepted.
        assertTrue(first, first.equalsIgnoreCase("Dance") || first.equalsIgnoreCase("Funny"));

        type("Funny");
        // Typing twice checks that the results reflect the latest query, "Dance", which matches
        // two posts.
        type("Dance");
        RecyclerView results = page(0).findViewById(R.id.search_results);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(2, results.getAdapter().getItemCount());
        row(results, 0).findViewById(R.id.content).performClick();
        settle();
        // Opening a result shows the post on the home fragment, and back returns to the search
        // page.
        assertTrue(shownFragment() instanceof HomeFragment);

        activity.onBackPressed();
        settle();
        type("Nothing");
        assertTrue(ProfileFragmentTest.shows(page(0), activity.getString(R.string.no_posts)));
        // The same results adapter is emptied for a query with no match.
        assertEquals(0, results.getAdapter().getItemCount());
        type("");
        assertEquals(View.VISIBLE, tags.getVisibility());
        // The page's own loading view, over the tags (each tag row has one of its own).
        View loading = ((android.view.ViewGroup) page(0)).getChildAt(2);
        // Passes if the loading view is hidden or fully transparent.
        assertFalse(loading.isShown() && loading.getAlpha() > 0);
    }

    @Test
    public void peopleListsRecentUsersAndSearchOpensAProfile() {
        openSearch(1);
        RecyclerView recent = page(1).findViewById(R.id.recycler_popular);
        // At least four recent users.
        assertTrue(recent.getAdapter().getItemCount() >= 4);

        type("bru");
        RecyclerView results = page(1).findViewById(R.id.recycler_results);
        // One matching user plus one more adapter item.
        assertEquals(1 + 1, results.getAdapter().getItemCount());
        View bruno = row(results, 0);
        assertEquals("bruno", ((TextView) bruno.findViewById(R.id.profile_username)).getText().toString());
        bruno.performClick();
        settle();
        assertTrue(shownFragment() instanceof ProfileFragment);
        // The profile is opened with the matched user's id in its "user_id" argument.
        assertEquals("uBruno", shownFragment().getArguments().getString("user_id"));
    }

    @Test
    public void peopleSearchWithoutMatchSaysNoUsers() {
        openSearch(1);
        type("zed");
        assertTrue(ProfileFragmentTest.shows(page(1), activity.getString(R.string.no_users)));
    }

    @Test
    public void soundsShowsCategoryTilesAndATileOpensItsPosts() {
        openSearch(2);
        RecyclerView tiles = page(2).findViewById(R.id.recycler_popular);
        // Three category tiles, whose order is not fixed, so the Funny tile is found by its text.
        assertEquals(3, tiles.getAdapter().getItemCount());
        View funny = null;
        for (int i = 0; i < 3; i++) {
            View tile = row(tiles, i);
            if (ProfileFragmentTest.shows(tile, "Funny")) funny = tile;
        }
        funny.performClick();
        settle();
        assertTrue(shownFragment() instanceof PostsViewFragment);
        assertEquals("Funny", ((TextView) shownFragment().getView().findViewById(R.id.title)).getText().toString());
        RecyclerView grid = shownFragment().getView().findViewById(R.id.fragment).findViewById(R.id.recycler);
        assertEquals(2, grid.getAdapter().getItemCount());

        activity.onBackPressed();
        settle();
        // After back, the opened category appears in the page's recent list.
        assertTrue(ProfileFragmentTest.shows(laidOut((ListView) page(2).findViewById(R.id.recent)), "Funny"));
        type("chime");
        RecyclerView sounds = page(2).findViewById(R.id.recycler_results);
        // "chime" matches exactly one sound, and "zzz" none, which shows the no-sounds text.
        assertEquals(1, sounds.getAdapter().getItemCount());
        type("zzz");
        assertTrue(ProfileFragmentTest.shows(page(2), activity.getString(R.string.no_sounds)));
    }

    @Test
    public void hashtagsTrendSearchAndOpenTheirPosts() {
        openSearch(3);
        RecyclerView trending = page(3).findViewById(R.id.recycler_trending);
        assertEquals(2, trending.getAdapter().getItemCount());

        type("sum");
        ListView found = laidOut((ListView) page(3).findViewById(R.id.listview));
        assertEquals("#summer", found.getItemAtPosition(0));
        // Clicking the first suggestion opens the hashtag's posts grid with the tag as its title.
        found.performItemClick(found.getChildAt(0), 0, 0);
        settle();
        assertTrue(shownFragment() instanceof PostsViewFragment);
        assertEquals("#summer", ((TextView) shownFragment().getView().findViewById(R.id.title)).getText().toString());
        RecyclerView grid = shownFragment().getView().findViewById(R.id.fragment).findViewById(R.id.recycler);
        assertEquals(2, grid.getAdapter().getItemCount());
        row(grid, 0).findViewById(R.id.content).performClick();
        settle();
        assertTrue(shownFragment() instanceof HomeFragment);

        // Two backs: one from the post to the hashtag grid, one from the grid to the search page.
        activity.onBackPressed();
        settle();
        activity.onBackPressed();
        settle();
        ListView recent = laidOut((ListView) page(3).findViewById(R.id.recent));
        // The opened hashtag is now first in the recent list.
        assertEquals("#summer", recent.getItemAtPosition(0));
        type("nothing");
        assertTrue(ProfileFragmentTest.shows(page(3), activity.getString(R.string.no_hashtags)));
    }

    @Test
    public void aCategoryWithoutPostsSaysNoTwiddles() {
        openSearch(0);
        // Opens a posts view for a category id with no posts, so it shows the no-twiddles text.
        PostsViewFragment.openPosts(activity, "cat_none", 3, "Nothing here");
        settle();
        assertTrue(ProfileFragmentTest.shows(shownFragment().getView(), activity.getString(R.string.no_twiddles)));
    }
}
