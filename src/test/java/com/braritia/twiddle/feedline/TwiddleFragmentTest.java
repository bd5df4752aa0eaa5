/*
 * Robolectric tests of a post's video page, hosted in a HomeFragment that is opened for a single
 * post id. The helpers start the host activity with a post id, take the pager's current
 * TwiddleFragment, and advance the main looper in 50 ms steps until the ExoPlayer reports READY.
 * The tests then check that taps pause and resume playback, that a double tap likes the post
 * without pausing it, that a post with no video shows the failure text, and that leaving and
 * reopening the home tab pauses and resumes the same player.
 */
package com.braritia.twiddle.feedline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.adapters.TwiddlePagerAdapter;
import com.braritia.twiddle.database.FirestoreSetup;
import com.braritia.twiddle.fragments.HomeFragment;
import com.google.android.exoplayer2.Player;

import android.content.Intent;

import com.braritia.twiddle.activities.FeedlineActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class TwiddleFragmentTest extends TwiddleTestCase {

    private static HomeFragment onePost(String id) {
        // Starts the host with extras type "twiddle" and the given post id, then takes the first
        // fragment in its manager as the HomeFragment, so the cast fails if the host ever adds
        // another fragment first.
        return (HomeFragment) start(com.braritia.twiddle.activities.FragmentHostActivity.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                        com.braritia.twiddle.activities.FragmentHostActivity.class)
                        .putExtra("type", "twiddle").putExtra("id", id))
                .getSupportFragmentManager().getFragments().get(0);
    }

    private static TwiddleFragment page(HomeFragment home) {
        ViewPager pager = home.getView().findViewById(R.id.video_viewpager);
        return (TwiddleFragment) ((TwiddlePagerAdapter) pager.getAdapter()).getCurrentFragment();
    }

    private static void run(int millis) {
        // Integer division rounds the time down to whole 50 ms steps: run(300) idles six steps,
        // and anything under 50 idles none.
        for (int i = 0; i < millis / 50; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static Player readyPlayer(TwiddleFragment page) {
        Player player = page.player.getPlayer();
        // Polls at most 200 times 50 ms, which is 10 s of looper time, and returns the player even
        // if it never became ready, so callers assert the state themselves.
        for (int i = 0; i < 200 && player.getPlaybackState() != Player.STATE_READY; i++) run(50);
        return player;
    }

    @Test
    public void theVideoPlaysAndATapPausesAndResumesIt() {
        TwiddleFragment page = page(onePost("tw1"));
        Player player = readyPlayer(page);
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
        // A delta of 0 demands that the thumbnail be fully transparent once the video plays.
        assertEquals(0f, page.thumbnail.getAlpha(), 0f);

        // Each check waits 300 ms after a single tap; the double-tap test below sends two taps
        // with no wait between them and finds playback unchanged.
        page.thumbnail.performClick();
        run(300);
        assertFalse(player.getPlayWhenReady());
        assertEquals(View.VISIBLE, page.play.getVisibility());

        page.thumbnail.performClick();
        run(300);
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void aDoubleTapLikesThePost() {
        // A signed-up user is needed for the like to be recorded; settle() lets the sign-up
        // complete before the post opens.
        TwiddleApp.getAuth().createUserWithEmailAndPassword("nia@example.com", "secret1");
        settle();
        HomeFragment home = onePost("tw3");
        TwiddleFragment page = page(home);
        readyPlayer(page);
        page.thumbnail.performClick();
        page.thumbnail.performClick();
        run(300);
        assertTrue(page.player.getPlayer().getPlayWhenReady());
        // Opening the post a second time reads its state afresh, so "1 likes" and the TRUE tag
        // show the like was stored and not only drawn on the first page.
        HomeFragment again = onePost("tw3");
        assertEquals("0 views · 1 likes · 0 comments",
                ((TextView) again.getView().findViewById(R.id.post_info)).getText().toString());
        assertEquals(Boolean.TRUE, again.getView().findViewById(R.id.like).getTag());

        // The heart, tapped after the double tap, takes the like back.
        assertEquals("0 views · 1 likes · 0 comments",
                ((TextView) home.getView().findViewById(R.id.post_info)).getText().toString());
        home.getView().findViewById(R.id.like).performClick();
        settle();
        assertEquals("0 views · 0 likes · 0 comments",
                ((TextView) home.getView().findViewById(R.id.post_info)).getText().toString());
        // The freshly opened post's FALSE tag confirms that the unlike was stored too.
        assertEquals(Boolean.FALSE, onePost("tw3").getView().findViewById(R.id.like).getTag());
    }

    @Test
    public void aPostWithoutVideoSaysTheVideoFailed() {
        Map<String, Object> post = new HashMap<>();
        post.put("postedById", "uChen");
        // An empty videoUrl is the case under test; settle() below lets the write land before the
        // post is opened.
        post.put("videoUrl", "");
        post.put("description", "no video here");
        FirestoreSetup.getFirestore().collection("twiddles").document("twEmpty").set(post);
        settle();
        HomeFragment home = onePost("twEmpty");
        // Searches the whole window for the failure text, wherever the page shows it.
        assertTrue(hasText(home.getActivity().getWindow().getDecorView(),
                home.getString(R.string.video_failed_check_connection)));
    }

    @Test
    public void backOnTheHomeTabTheShownPostPlaysAgain() {
        settle();
        for (int i = 0; i < 3; i++) {
            Map<String, Object> post = new HashMap<>();
            post.put("postedById", "uChen");
            post.put("videoUrl", "file:///android_asset/seed/post1.mp4");
            // Each post's createdAt differs by 1, which gives the three posts a fixed order.
            post.put("createdAt", 1800000000000L + i);
            FirestoreSetup.getFirestore().collection("twiddles").document("twTab" + i).set(post);
        }
        FeedlineActivity activity = start(FeedlineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedlineActivity.class));
        // The home tab's root fragment is looked up by its navigation tag "fragnav:0:0".
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("fragnav:0:0");
        // Moves the pager to items 1, 2 and 3, settling after each, so the check below runs on the
        // page at item 3.
        for (int i = 1; i <= 3; i++) {
            ((ViewPager) home.getView().findViewById(R.id.video_viewpager)).setCurrentItem(i);
            settle();
        }
        Player player = readyPlayer(page(home));
        assertTrue(player.getPlayWhenReady());
        BottomNavigationView tabs = activity.findViewById(R.id.nav_view);
        // The same player object is checked after each switch: leaving for search must clear
        // playWhenReady, and coming back must set it again.
        tabs.setSelectedItemId(R.id.navigation_search);
        settle();
        assertFalse(player.getPlayWhenReady());
        tabs.setSelectedItemId(R.id.navigation_home);
        settle();
        assertTrue(player.getPlayWhenReady());
    }
}
