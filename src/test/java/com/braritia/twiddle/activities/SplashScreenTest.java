/*
 * Robolectric tests for the splash screen, which signs a guest in when no one is signed in, then
 * starts the next screen and finishes. splash builds the launch intent from alternating key and
 * value strings, and routed starts the splash with such extras and checks that
 * FragmentHostActivity comes next. The tests cover the default route to the feed, the camera route
 * when a remote config flag is off, the routes for push targets, and that back is ignored.
 */
package com.braritia.twiddle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class SplashScreenTest extends TwiddleTestCase {

    private Intent splash(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        // Extras come in key, value pairs; an odd count makes extras[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    @Test
    public void startSignsInAsGuestAndOpensTheFeed() {
        SplashScreen splash = start(SplashScreen.class, splash());

        assertNotNull(TwiddleApp.getAuth().getCurrentUser());
        assertTrue(TwiddleApp.isAnonymous());
        Intent next = nextStarted();
        assertEquals(FeedlineActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withSocialMediaOffTheCameraHostOpens() {
        settle();
        // Defaults are set and settle is repeated until the task completes, so the flag is false
        // before the splash reads it.
        Task<Void> defaults = FirebaseRemoteConfig.getInstance()
                .setDefaultsAsync(Collections.singletonMap("social_media_enabled", false));
        while (!defaults.isComplete()) settle();
        start(SplashScreen.class, splash());

        Intent next = nextStarted();
        assertEquals(FragmentHostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("camera", next.getStringExtra("type"));
    }

    @Test
    public void pushTargetsOpenTheirScreens() {
        // A twiddle target opens that post outside the feed with its action, and back from it
        // returns to the feed; a user target carries no action; a mask target opens the camera
        // with masks as the default.
        Intent post = routed("target", "twiddle", "targetUid", "tw1", "action", "like");
        assertEquals("twiddle", post.getStringExtra("type"));
        assertEquals("tw1", post.getStringExtra("id"));
        assertFalse(post.getBooleanExtra("feedline", true));
        assertEquals("like", post.getStringExtra("action"));
        assertTrue(post.getBooleanExtra("open_feed_on_back", false));

        Intent user = routed("target", "user", "targetUid", "uBruno");
        assertEquals("user", user.getStringExtra("type"));
        assertEquals("uBruno", user.getStringExtra("id"));
        assertFalse(user.hasExtra("action"));

        Intent mask = routed("target", "mask");
        assertEquals("camera", mask.getStringExtra("type"));
        assertTrue(mask.getBooleanExtra("masksDefault", false));
    }

    private Intent routed(String... extras) {
        start(SplashScreen.class, splash(extras));
        Intent next = nextStarted();
        assertEquals(FragmentHostActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void backOnTheSplashIsIgnored() {
        // Only create is run before back is pressed, and the splash must stay open.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, splash()).create().get();
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
    }
}
