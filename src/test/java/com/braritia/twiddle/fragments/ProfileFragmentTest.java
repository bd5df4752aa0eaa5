/*
 * Checks ProfileFragment for the signed-in user, for other users and for guests. It covers names
 * and counts, the follow button and its confirmation, the follower and following list dialogs, the
 * posts grid, and survival across an activity recreate. Profiles are opened through profileOf in
 * FragmentHostActivity or through the profile tab of FeedlineActivity. Follow state is read back
 * from the Realtime Database under follows/{from}/{to}, and user counts from the users document.
 * signUp, profileOf and shows are shared with the notification, edit and post-info tests.
 */
package com.braritia.twiddle.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.braritia.twiddle.activities.FragmentHostActivity;
import com.braritia.twiddle.database.FirestoreSetup;
import com.braritia.twiddle.model.User;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class ProfileFragmentTest extends TwiddleTestCase {

    /** A made-up user: an account and its users document. */
    static String signUp(String username, String first, String last) {
        // Creates the account, which leaves it signed in, then writes its users document keyed by
        // uid with zero counts and the description "Just " plus the first name.
        TwiddleApp.getAuth().createUserWithEmailAndPassword(username + "@example.com", "secret1");
        settle();
        String uid = TwiddleApp.getAuth().getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("username", username);
        user.put("firstname", first);
        user.put("lastname", last);
        user.put("description", "Just " + first);
        user.put("followedCount", 0L);
        user.put("followsCount", 0L);
        user.put("twiddlesCount", 0L);
        FirestoreSetup.getFirestore().collection("users").document(uid).set(user);
        settle();
        return uid;
    }

    static FragmentHostActivity profileOf(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class);
        // "type" user selects the profile screen, and "id" is the uid to show.
        intent.putExtra("type", "user").putExtra("id", uid);
        return start(FragmentHostActivity.class, intent);
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private static Object followValue(String from, String to) {
        // A one-element array lets the anonymous listener hand its value back; it stays null when
        // the node is missing or the read is cancelled.
        Object[] value = new Object[1];
        TwiddleApp.getDatabase().getReference().child("follows").child(from).child(to).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        settle();
        // Read only after settle(), which gives the single-value listener its chance to run.
        return value[0];
    }

    @Test
    public void theProfileTabShowsTheSignedInUserWithEditControls() {
        signUp("erin", "Erin", "Moss");
        FeedlineActivity activity = start(FeedlineActivity.class, null);
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_profile);
        settle();
        View profile = null;
        // The last ProfileFragment in the manager wins; if none is found, profile stays null and
        // the next line throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) profile = fragment.getView();
        }

        assertEquals("Erin Moss", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("erin", ((TextView) profile.findViewById(R.id.profile_username)).getText().toString());
        assertEquals("Just Erin", ((TextView) profile.findViewById(R.id.profile_description)).getText().toString());
        // On one's own profile the settings button is shown and the follow button is gone.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_settings).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_follows).getVisibility());

        profile.findViewById(R.id.profile_settings).performClick();
        settle();
        Intent edit = nextStarted();
        assertEquals("profile_edit", edit.getStringExtra("type"));
        // The edit intent carries the whole User object as a Serializable extra.
        assertEquals("erin", ((User) edit.getSerializableExtra("user")).username);
    }

    @Test
    public void anotherUsersProfileFollowsAndUnfollowsWithCounts() {
        String me = signUp("gus", "Gus", "Hale");
        FragmentHostActivity activity = profileOf("uBruno");

        assertEquals("Bruno Silva", text(activity, R.id.profile_name));
        // bruno starts with one follower in the seed data; following makes it 2 and stores true
        // under the follow node.
        assertEquals("1", text(activity, R.id.profile_followers));
        assertEquals("Follow", text(activity, R.id.follow_text));
        assertEquals(View.GONE, activity.findViewById(R.id.profile_settings).getVisibility());

        click(activity, R.id.profile_follows);
        assertEquals("Following", text(activity, R.id.follow_text));
        assertEquals("2", text(activity, R.id.profile_followers));
        assertEquals("You started following bruno", ShadowToast.getTextOfLatestToast());
        assertEquals(true, followValue(me, "uBruno"));

        // Unfollowing asks first; "cancel" keeps the follow.
        click(activity, R.id.profile_follows);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        settle();
        assertEquals("Following", text(activity, R.id.follow_text));
        click(activity, R.id.profile_follows);
        // Answering no carries out the unfollow: the label returns to Follow, the count to 1, and
        // the stored value becomes false rather than being removed.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        settle();
        assertEquals("Follow", text(activity, R.id.follow_text));
        assertEquals("1", text(activity, R.id.profile_followers));
        assertEquals(false, followValue(me, "uBruno"));
    }

    @Test
    public void aGuestTappingFollowGetsTheSignInPrompt() {
        TwiddleApp.getAuth().signInAnonymously();
        settle();
        FragmentHostActivity activity = profileOf("uChen");
        assertEquals("chen", text(activity, R.id.profile_username));

        click(activity, R.id.profile_follows);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.must_sign_in)));
        assertEquals("Follow", text(activity, R.id.follow_text));
        // Nothing is written for the anonymous uid, so the read gives null.
        assertEquals(null, followValue(TwiddleApp.getAuth().getCurrentUser().getUid(), "uChen"));
    }

    /** Taps a counter and returns the list of the dialog it opens. */
    private static RecyclerView openList(FragmentHostActivity activity, int counter) {
        activity.findViewById(counter).performClick();
        // The profile screen is the host's fragment tagged "0"; running its child manager's
        // pending transactions adds the dialog fragment at once, so findFragmentByTag can see it.
        Fragment profile = activity.getSupportFragmentManager().findFragmentByTag("0");
        profile.getChildFragmentManager().executePendingTransactions();
        ProfileListDialogFragment dialog = (ProfileListDialogFragment) profile.getChildFragmentManager()
                .findFragmentByTag("PROFILE_DIALOG");
        // Robolectric's stand-in animation runner cannot start an animation on a window's decor view.
        dialog.getDialog().getWindow().getDecorView().clearAnimation();
        settle();
        return dialog.getView().findViewById(R.id.recycler);
    }

    private static View row(RecyclerView list, int position) {
        // Exact measure specs and a layout make the RecyclerView bind rows; without them
        // findViewHolderForAdapterPosition returns null and itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void followingListOpensAProfileAndFollowersListFollows() {
        String me = signUp("hana", "Hana", "Ito");
        FragmentHostActivity activity = profileOf("uBruno");

        RecyclerView following = openList(activity, R.id.following_number_layout);
        // bruno follows two users, and the adapter has one item beyond them.
        assertEquals(2 + 1, following.getAdapter().getItemCount());
        View first = row(following, 0);
        String name = ((TextView) first.findViewById(R.id.profile_username)).getText().toString();
        // The order of the two is not fixed, so either may come first, and the expected uid is
        // chosen from the name shown.
        assertTrue(name.equals("alice") || name.equals("chen"));
        first.performClick();
        Intent opened = nextStarted();
        assertEquals("user", opened.getStringExtra("type"));
        assertEquals(name.equals("alice") ? "uAlice" : "uChen", opened.getStringExtra("id"));

        FragmentHostActivity chen = profileOf("uChen");
        // chen's follower list has bruno first; following him from that row shows a toast, hides
        // the row's button and stores true.
        RecyclerView followers = openList(chen, R.id.followers_number_layout);
        View bruno = row(followers, 0);
        assertEquals("bruno", ((TextView) bruno.findViewById(R.id.profile_username)).getText().toString());
        View follow = bruno.findViewById(R.id.profile_follows);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        settle();
        assertEquals("You started following bruno", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, follow.getVisibility());
        assertEquals(true, followValue(me, "uBruno"));
    }

    @Test
    public void aRotatedHostKeepsOneProfileScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra("type", "user").putExtra("id", "uBruno");
        ActivityController<FragmentHostActivity> host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup();
        settle();
        host.recreate();
        settle();
        // After recreate the back stack still holds a single entry, so the host does not push a
        // second profile over the restored one.
        assertEquals(1, host.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void anEmptyFollowListSaysNoUsersFound() {
        String me = signUp("ivy", "Ivy", "Jones");
        FragmentHostActivity activity = profileOf(me);
        RecyclerView list = openList(activity, R.id.followers_number_layout);
        // An empty list still holds its one extra item, and the view around the list shows "No
        // users found".
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shows((View) list.getParent(), "No users found"));
    }

    @Test
    public void thePostsGridShowsTheUsersPostsAndOpensOne() {
        signUp("jay", "Jay", "Kim");
        FragmentHostActivity activity = profileOf("uAlice");
        Fragment profile = activity.getSupportFragmentManager().findFragmentByTag("0");
        // The grid is the RecyclerView inside the profile's child container R.id.fragment.
        RecyclerView grid = profile.getView().findViewById(R.id.fragment).findViewById(R.id.recycler);
        // alice has two posts in the seed data.
        assertEquals(2, countPosts(grid));

        // Tapping the first cell pushes a HomeFragment tagged "1", showing tw3, on top of the
        // profile tagged "0".
        row(grid, 0).findViewById(R.id.content).performClick();
        settle();
        Fragment top = activity.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(top instanceof HomeFragment);
        assertEquals("tw3", top.getArguments().getString("twiddle_id"));
    }

    @Test
    public void theOwnProfileTabGridShowsPostsMadeInTheRun() {
        String me = signUp("noor", "Noor", "Sal");
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> post = new HashMap<>();
            post.put("postedById", me);
            // Three own posts get distinct createdAt values and are marked not hidden; one
            // settle() after the loop waits for all three writes.
            post.put("createdAt", 1700000900000L + i);
            post.put("videoUrl", "file:///android_asset/seed/post1.mp4");
            post.put("thumbnailUrl", "file:///android_asset/seed/thumb1.png");
            post.put("description", "take " + i);
            post.put("isHidden", false);
            FirestoreSetup.getFirestore().collection("twiddles").document("mine" + i).set(post);
        }
        settle();
        FeedlineActivity activity = start(FeedlineActivity.class, null);
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_profile);
        settle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                RecyclerView grid = fragment.getView().findViewById(R.id.fragment).findViewById(R.id.recycler);
                // The profile tab's grid must show all three posts made during the test.
                assertEquals(3, countPosts(grid));
                return;
            }
        }
        throw new AssertionError("no profile tab");
    }

    /** Whether a shown TextView under root reads text. */
    static boolean shows(View root, String text) {
        // isShown also requires every ancestor to be visible and attached, so text inside a hidden
        // group does not count; the search stops at the first match.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static int countPosts(RecyclerView grid) {
        int posts = 0;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Counts items with the same view type as item 0, which leaves out extra items of
            // other types; this assumes item 0 is a post, and an empty adapter gives 0.
            if (grid.getAdapter().getItemViewType(i) == grid.getAdapter().getItemViewType(0)) posts++;
        }
        return posts;
    }
}
