/*
 * Checks the notifications tab of FeedlineActivity. Notification documents are either written
 * straight into Firestore under each user's notificationData collection or produced by real follow
 * and comment actions. They must show as a badge count on the bottom navigation and as list rows,
 * and each must open its target when tapped. Opening the tab removes the badge. Each kind of row
 * reaches its target by a different route: nothing at all, a new activity, or a fragment swap
 * inside the same activity.
 */
package com.braritia.twiddle.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.braritia.twiddle.activities.FragmentHostActivity;
import com.braritia.twiddle.database.FirestoreSetup;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class NotificationsFragmentTest extends TwiddleTestCase {

    /**
     * Writes one unseen notification for uid; targetUid is null for notifications without a
     * target, and when it is given the targetUser field is always set to "uBruno".
     */
    private static void notify(String uid, String id, String type, String target, String targetUid, String text,
                               long createdAt) {
        Map<String, Object> notification = new HashMap<>();
        notification.put("type", type);
        notification.put("target", target);
        if (targetUid != null) {
            notification.put("targetUid", targetUid);
            notification.put("targetUser", "uBruno");
        }
        notification.put("text", text);
        notification.put("isSeen", false);
        notification.put("createdAt", createdAt);
        FirestoreSetup.getFirestore().collection("notifications").document(uid).collection("notificationData").document(id).set(notification);
        settle();
    }

    /**
     * Returns the first row under which a shown TextView reads text, using
     * ProfileFragmentTest.shows; the exact 1080 by 1920 measure and layout make the RecyclerView
     * bind rows first, and a missing row fails the test.
     */
    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ProfileFragmentTest.shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void theListShowsNotificationsMarksThemSeenAndOpensTheirTargets() {
        // signUp leaves mona signed in, so the three notifications written below are hers.
        String uid = ProfileFragmentTest.signUp("mona", "Mona", "Ray");
        notify(uid, "n1", "welcome", "welcome", null, "Welcome aboard", 1700000010000L);
        notify(uid, "n2", "follow", "user", "uBruno", "bruno started following you", 1700000150000L);
        notify(uid, "n3", "like", "twiddle", "tw1", "bruno liked your twiddle", 1700000250000L);
        FeedlineActivity activity = start(FeedlineActivity.class, null);
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        // The badge counts the three unseen notifications.
        assertEquals("3", ((TextView) nav.findViewById(R.id.badge)).getText().toString());

        nav.setSelectedItemId(R.id.navigation_notifications);
        settle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = shown.getView().findViewById(R.id.recycler);
        // The adapter holds one item beyond the three notifications.
        assertEquals(3 + 1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list, "bruno liked your twiddle").findViewById(R.id.new_notification).getVisibility());
        // Once the list has been shown, the badge view is removed from the navigation bar entirely
        // rather than set to zero.
        assertNull(nav.findViewById(R.id.badge));

        row(list, "Welcome aboard").performClick();
        settle();
        // A welcome notification opens nothing.
        assertNull(nextStarted());
        row(list, "bruno started following you").performClick();
        settle();
        // A follow notification starts FragmentHostActivity for the user named in targetUid.
        Intent profile = nextStarted();
        assertEquals(FragmentHostActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("uBruno", profile.getStringExtra("id"));
        row(list, "bruno liked your twiddle").performClick();
        settle();
        // A twiddle notification does not start an activity; it replaces the tab's content in
        // place with a HomeFragment for that post.
        Fragment post = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(post instanceof HomeFragment);
        assertEquals("tw1", post.getArguments().getString("twiddle_id"));
    }

    @Test
    public void aFollowAndACommentByAnotherUserShowAsTheirNotificationsAndCounts() {
        // Each signUp switches the signed-in user, so beaPost belongs to bea, and the follow and
        // comment below are made by abe.
        String bea = ProfileFragmentTest.signUp("bea", "Bea", "Cruz");
        HomeFragmentTest.post("beaPost", "Evening light", 1700000900000L);
        String abe = ProfileFragmentTest.signUp("abe", "Abe", "Lund");
        ProfileFragmentTest.profileOf(bea).findViewById(R.id.profile_follows).performClick();
        com.braritia.twiddle.backend.DatabaseUtilities.addComment("Lovely", "beaPost");
        settle();

        // Signing back in as bea comes before reading the counts and opening her notifications.
        com.braritia.twiddle.TwiddleApp.getAuth().signInWithEmailAndPassword("bea@example.com", "secret1");
        settle();
        // bea gained one follower and one post, and abe follows one account.
        assertEquals(Long.valueOf(1), storedUser(bea).followedCount);
        assertEquals(Long.valueOf(1), storedUser(bea).twiddlesCount);
        assertEquals(Long.valueOf(1), storedUser(abe).followsCount);
        FeedlineActivity activity = start(FeedlineActivity.class, null);
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        // Two unseen notifications, one for the follow and one for the comment; row throws if
        // either text is missing.
        assertEquals("2", ((TextView) nav.findViewById(R.id.badge)).getText().toString());
        nav.setSelectedItemId(R.id.navigation_notifications);
        settle();
        RecyclerView list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getView().findViewById(R.id.recycler);
        row(list, "abe started following you");
        row(list, "abe commented on your twiddle");
    }
}
