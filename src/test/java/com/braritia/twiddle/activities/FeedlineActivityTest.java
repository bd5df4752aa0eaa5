/*
 * Tests the main screen behind the bottom navigation bar. The shown tab is judged by the fragment
 * in the container. The tests cover the tab switches, the sign-in prompt that blocks a guest from
 * the profile tab, and the unread badge on the notifications tab. That badge counts unseen
 * documents written to the signed-in user's notifications collection and is updated only while the
 * screen is resumed.
 */
package com.braritia.twiddle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.database.FirestoreSetup;
import com.braritia.twiddle.fragments.HomeFragment;
import com.braritia.twiddle.fragments.ProfileFragment;
import com.braritia.twiddle.fragments.SearchFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.CollectionReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class FeedlineActivityTest extends TwiddleTestCase {

    /**
     * Unlike the chat helper, this sign-up settles once and does not wait for a chat user.
     */
    private static String signUp(String email) {
        TwiddleApp.getAuth().createUserWithEmailAndPassword(email, "secret1");
        settle();
        return TwiddleApp.getAuth().getCurrentUser().getUid();
    }

    private static FeedlineActivity feedline() {
        return start(FeedlineActivity.class, null);
    }

    private static BottomNavigationView nav(FeedlineActivity activity) {
        return activity.findViewById(R.id.nav_view);
    }

    /**
     * The fragment currently in the container tells which tab is shown.
     */
    private static Object shown(FeedlineActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startTabIsHomeAndTheBarSwitchesTabs() {
        signUp("erin@example.com");
        FeedlineActivity activity = feedline();

        assertEquals(R.id.navigation_home, nav(activity).getSelectedItemId());
        assertTrue(shown(activity) instanceof HomeFragment);

        nav(activity).setSelectedItemId(R.id.navigation_search);
        settle();
        assertTrue(shown(activity) instanceof SearchFragment);
        nav(activity).setSelectedItemId(R.id.navigation_profile);
        settle();
        assertTrue(shown(activity) instanceof ProfileFragment);
        assertEquals(View.VISIBLE, nav(activity).getVisibility());
    }

    @Test
    public void aGuestTappingProfileGetsTheSignInPromptAndStaysOnHome() {
        TwiddleApp.getAuth().signInAnonymously();
        settle();
        FeedlineActivity activity = feedline();
        // Discards the intent started when the screen opens, so the next check sees only the
        // intent started by the prompt.
        nextStarted();

        nav(activity).setSelectedItemId(R.id.navigation_profile);
        settle();
        // Yes on the prompt starts `StartPage`. The profile tab is not opened, so Home stays in
        // the container.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(StartPage.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    /**
     * Writes `count` unseen like notifications under the user's notification data. Each document
     * gets a `createdAt` one higher than the last. The final `settle` lets the screen's listeners
     * see the writes.
     */
    private static void notify(String uid, int count) {
        CollectionReference data = FirestoreSetup.getFirestore().collection("notifications").document(uid)
                .collection("notificationData");
        for (int i = 0; i < count; i++) {
            Map<String, Object> notification = new HashMap<>();
            notification.put("type", "like");
            notification.put("target", "twiddle");
            notification.put("targetUid", "tw1");
            notification.put("isSeen", false);
            notification.put("createdAt", 1700000500000L + i);
            data.add(notification);
        }
        settle();
    }

    /**
     * Returns null while the notifications item has no badge view.
     */
    private static TextView badge(FeedlineActivity activity) {
        return nav(activity).findViewById(R.id.navigation_notifications).findViewById(R.id.badge);
    }

    @Test
    public void theBadgeCountsUnseenNotificationsUpToNinePlus() {
        String uid = signUp("finn@example.com");
        FeedlineActivity activity = feedline();
        assertNull(badge(activity));

        // Three unseen notifications show "3". Nine more make 12, which is above nine, so the
        // badge shows "9+".
        notify(uid, 3);
        assertEquals("3", badge(activity).getText().toString());
        notify(uid, 9);
        assertEquals("9+", badge(activity).getText().toString());
    }

    @Test
    public void aPausedScreenLeavesTheBadgeUntilItResumes() {
        String uid = signUp("gail@example.com");
        ActivityController<FeedlineActivity> screen = Robolectric.buildActivity(FeedlineActivity.class).setup();
        settle();
        // Notifications written while the screen is paused add no badge. The badge shows "2" only
        // after resume and a `settle`.
        screen.pause();
        notify(uid, 2);
        assertNull(badge(screen.get()));
        screen.resume();
        settle();
        assertEquals("2", badge(screen.get()).getText().toString());
    }
}
