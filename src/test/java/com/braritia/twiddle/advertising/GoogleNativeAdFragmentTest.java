/*
 * Checks that an ad page placed in the home feed hides the post info layout and shows the ad's
 * error panel when no ad loads. The test turns on the feed tab and feed ads through Remote Config
 * defaults and writes four posts to Firestore. It then starts the feed activity and pages through
 * items 1 to 4 until the current page is a GoogleNativeAdFragment.
 */
package com.braritia.twiddle.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.braritia.twiddle.adapters.TwiddlePagerAdapter;
import com.braritia.twiddle.database.FirestoreSetup;
import com.braritia.twiddle.fragments.HomeFragment;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class GoogleNativeAdFragmentTest extends TwiddleTestCase {

    @Test
    public void anAdPageInTheFeedHidesThePostInfoAndShowsTheErrorPanelWhenNoAdLoads() {
        settle();
        Map<String, Object> switches = new HashMap<>();
        switches.put("default_tab_feedline", true);
        switches.put("feedline_ads_enabled", true);
        Task<Void> defaults = FirebaseRemoteConfig.getInstance().setDefaultsAsync(switches);
        while (!defaults.isComplete()) settle();
        for (int i = 0; i < 4; i++) {
            Map<String, Object> post = new HashMap<>();
            post.put("postedById", "uChen");
            post.put("videoUrl", "file:///android_asset/seed/post1.mp4");
            post.put("description", "clip " + i);
            // createdAt grows with i, so the four posts carry distinct times.
            post.put("createdAt", 1800000000000L + i);
            FirestoreSetup.getFirestore().collection("twiddles").document("twAd" + i).set(post);
        }
        FeedlineActivity activity = start(FeedlineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedlineActivity.class));
        HomeFragment home = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        // home stays null when no HomeFragment is attached, and this line then throws.
        ViewPager pager = home.getView().findViewById(R.id.video_viewpager);
        GoogleNativeAdFragment ad = null;
        // Pages from 1 up to 4 and stops at the first ad page; if none appears, ad stays null and
        // assertNotNull fails.
        for (int i = 1; i < 5 && ad == null; i++) {
            pager.setCurrentItem(i);
            settle();
            Fragment page = ((TwiddlePagerAdapter) pager.getAdapter()).getCurrentFragment();
            if (page instanceof GoogleNativeAdFragment) ad = (GoogleNativeAdFragment) page;
        }
        assertNotNull(ad);
        // The post info panel belongs to the home fragment, not the ad page, which is why it is
        // looked up on home's view.
        assertEquals(View.GONE, home.getView().findViewById(R.id.bottom_info_layout).getVisibility());
        assertEquals(View.VISIBLE, ad.getView().findViewById(R.id.error_panel).getVisibility());
    }
}
