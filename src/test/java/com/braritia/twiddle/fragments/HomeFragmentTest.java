/*
 * Drives HomeFragment through Robolectric and checks what its views, dialogs, toasts, shared
 * preferences and Firestore documents show afterwards. The fragment runs either as the scrolling
 * feed inside FeedlineActivity or as a single post inside FragmentHostActivity. Each test first
 * builds state with signUp and then post, which stamps each post with the current user's uid. It
 * then opens a screen and acts through clicks, the post's context menu and dialog buttons. Every
 * helper that acts calls settle() before returning, so the caller reads the outcome. Several
 * helpers are package-visible and reused by the notification and post-info tests, and the seeded
 * posts tw1, tw2, tw3 and the missing twGone are used by id.
 */
package com.braritia.twiddle.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.braritia.twiddle.activities.FragmentHostActivity;
import com.braritia.twiddle.database.FirestoreSetup;
import com.braritia.twiddle.dialogs.CustomContextMenu;
import com.braritia.twiddle.dialogs.PostEditDialog;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class HomeFragmentTest extends TwiddleTestCase {

    /**
     * Returns the first HomeFragment the activity's fragment manager holds, or null when none is
     * attached, so a caller fails on its next use of the result.
     */
    static HomeFragment home(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) return (HomeFragment) f;
        return null;
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** An account with the profile document the sign-up screens write. */
    static String signUp(String email) {
        // Every account made here gets the same password.
        TwiddleApp.getAuth().createUserWithEmailAndPassword(email, "secret1");
        settle();
        String uid = TwiddleApp.getAuth().getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        // The username is the part before '@', so "dana@…" gives "dana"; an address without '@'
        // makes indexOf return -1 and substring throw.
        user.put("username", email.substring(0, email.indexOf('@')));
        user.put("email", email);
        // Only username and email are written, with no counts, unlike ProfileFragmentTest.signUp.
        FirestoreSetup.getFirestore().collection("users").document(uid).set(user);
        settle();
        return uid;
    }

    /** A post of the signed-in user, as the upload leaves it in the twiddles collection. */
    static void post(String id, String description, long createdAt) {
        Map<String, Object> post = new HashMap<>();
        // Needs a signed-in user; the post belongs to whichever account signed in last.
        post.put("postedById", TwiddleApp.getAuth().getCurrentUser().getUid());
        post.put("videoUrl", "file:///android_asset/seed/post1.mp4");
        post.put("thumbnailUrl", "file:///android_asset/seed/thumb1.png");
        post.put("description", description);
        // createdAt is epoch milliseconds; the delete test spaces two posts 1000 ms apart so that
        // one of them is clearly the newer.
        post.put("createdAt", createdAt);
        FirestoreSetup.getFirestore().collection("twiddles").document(id).set(post);
        settle();
    }

    static boolean exists(String id) {
        Task<DocumentSnapshot> task = FirestoreSetup.getFirestore().collection("twiddles").document(id).get();
        // Gives the read at most 20 settle() rounds to complete; after that the loop stops and
        // getResult is called anyway.
        for (int i = 0; i < 20 && !task.isComplete(); i++) settle();
        return task.getResult().exists();
    }

    static HomeFragment feed() {
        return home(start(FeedlineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedlineActivity.class)));
    }

    /**
     * The "type" and "id" extras choose a single-post screen; the notification and share tests
     * check that the fragment then holds the id as its "twiddle_id" argument.
     */
    static HomeFragment onePost(String id) {
        return home(start(FragmentHostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                        .putExtra("type", "twiddle").putExtra("id", id)));
    }

    static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        settle();
    }

    /** Opens the post menu and taps the row with this title. */
    static void menu(HomeFragment home, String row) {
        click(home, R.id.more);
        // The menu is a dialog fragment added to the post's parent fragment manager under the tag
        // "contextMenu".
        CustomContextMenu menu = (CustomContextMenu) home.getParentFragmentManager().findFragmentByTag("contextMenu");
        RecyclerView list = menu.getDialog().findViewById(R.id.menu_list);
        // measure(0, 0) passes UNSPECIFIED specs; together with the fixed 1000 by 1000 layout this
        // makes the RecyclerView create its row views, which getChildCount reads below.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Each row is cast to a TextView; every row whose text matches is clicked, and a title
        // with no matching row is silently ignored.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i)).getText().toString().equals(row))
                list.getChildAt(i).performClick();
        settle();
    }

    static void answer(int button) {
        // Clicks a button in the most recently shown dialog, so it must come right after the step
        // that opened the confirmation.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle();
    }

    @Test
    public void feedShowsTheNewestPostWithItsCountsAndPoster() {
        // The feed opens on the newest post; the counts line has the form "N views · N likes · N
        // comments".
        View view = feed().getView();
        assertEquals("Calm evening #summer", text(view, R.id.description));
        assertEquals("0 views · 0 likes · 0 comments", text(view, R.id.post_info));
        assertEquals("alice", text(view, R.id.profile_name));
    }

    @Test
    public void aRemovedPostShowsTheErrorPanel() {
        HomeFragment home = onePost("twGone");
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.loading_layout).getVisibility());
        // The error panel is shown in place of any page, and the pager is left with no children.
        assertEquals(0, ((ViewPager) home.getView().findViewById(R.id.video_viewpager)).getChildCount());
        assertTrue(hasText(home.getView().findViewById(R.id.loading_layout), "Twiddle might have been removed"));
    }

    @Test
    public void swipingShowsTheNextPostAndMarksItSeen() {
        HomeFragment home = feed();
        ((ViewPager) home.getView().findViewById(R.id.video_viewpager)).setCurrentItem(1);
        settle();
        assertEquals(1, home.position);
        assertEquals("Bars and chimes #fun", text(home.getView(), R.id.description));
        assertEquals("bruno", text(home.getView(), R.id.profile_name));
        // The seen set is read from the preferences file named after the package, under the key
        // SEEN_TWIDDLES, and must hold the id of the post just shown.
        String prefs = "preferences_" + home.getContext().getPackageName() + ".xml";
        assertTrue(home.getContext().getSharedPreferences(prefs, 0).getStringSet("SEEN_TWIDDLES", null).contains("tw2"));
    }

    @Test
    public void likeThenUnlikeChangesIconAndCount() {
        signUp("dana@example.com");
        HomeFragment home = onePost("tw2");
        // tw2 starts at one like; the first tap makes it 2 and the second brings it back to 1.
        click(home, R.id.like);
        assertEquals("1 views · 2 likes · 1 comments", text(home.getView(), R.id.post_info));
        click(home, R.id.like);
        assertEquals("1 views · 1 likes · 1 comments", text(home.getView(), R.id.post_info));
    }

    @Test
    public void aGuestTappingLikeIsAskedToSignIn() {
        // An anonymous account counts as a guest: the like tap opens a sign-in dialog and the
        // counts stay as seeded.
        TwiddleApp.getAuth().signInAnonymously();
        settle();
        HomeFragment home = onePost("tw2");
        click(home, R.id.like);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        assertEquals("1 views · 1 likes · 1 comments", text(home.getView(), R.id.post_info));
    }

    @Test
    public void followHidesTheButton() {
        signUp("erin@example.com");
        HomeFragment home = onePost("tw1");
        View follow = home.getView().findViewById(R.id.follow_user);
        assertEquals(View.VISIBLE, follow.getVisibility());
        click(home, R.id.follow_user);
        assertEquals(View.GONE, follow.getVisibility());
        // tw3 has the same poster as tw1, so after the follow the button stays hidden on that
        // poster's other posts too.
        HomeFragment again = onePost("tw3");
        assertEquals(View.GONE, again.getView().findViewById(R.id.follow_user).getVisibility());
    }

    @Test
    public void deletingOwnPostShowsTheNextOneAndRemovesOnlyIt() {
        signUp("fay@example.com");
        // Two own posts 1000 ms apart make mine2 the newest and so the first page of the feed.
        post("mine1", "older clip", 1800000000000L);
        post("mine2", "newer clip", 1800000001000L);
        HomeFragment home = feed();
        assertEquals("newer clip", text(home.getView(), R.id.description));
        menu(home, "Delete");
        answer(R.id.yes);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.post_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(exists("mine2"));
        assertEquals("older clip", text(home.getView(), R.id.description));
        // Only mine2 is gone: the pager's adapter still holds 4 posts, and mine1 takes the freed
        // page.
        assertEquals(4, ((ViewPager) home.getView().findViewById(R.id.video_viewpager)).getAdapter().getCount());
    }

    @Test
    public void answeringNoKeepsThePost() {
        signUp("gus@example.com");
        post("mine3", "keep me", 1800000000000L);
        HomeFragment home = onePost("mine3");
        menu(home, "Delete");
        // R.id.no closes the confirmation without deleting.
        answer(R.id.no);
        assertTrue(exists("mine3"));
        assertEquals("keep me", text(home.getView(), R.id.description));
    }

    @Test
    public void editingOwnPostShowsTheNewDescription() {
        signUp("hal@example.com");
        post("mine4", "first words #old", 1800000000000L);
        HomeFragment home = onePost("mine4");
        menu(home, "Edit");
        // The edit dialog is added under the tag "editPost" and opens with the current description
        // filled in.
        PostEditDialog edit = (PostEditDialog) home.getParentFragmentManager().findFragmentByTag("editPost");
        EditText field = edit.getDialog().findViewById(R.id.post_description);
        assertEquals("first words #old", field.getText().toString());
        field.setText("better words #new");
        edit.getDialog().findViewById(R.id.ok).performClick();
        settle();
        assertEquals("better words #new", text(home.getView(), R.id.description));
    }

    @Test
    public void cancellingAnEditWhoseSaveThenFailsClosesQuietly() {
        signUp("ida@example.com");
        post("mine5", "old words", 1800000000000L);
        HomeFragment home = onePost("mine5");
        menu(home, "Edit");
        PostEditDialog edit = (PostEditDialog) home.getParentFragmentManager().findFragmentByTag("editPost");
        // Deleting the document before pressing OK makes the save fail; the test only checks that
        // cancel then removes the dialog fragment.
        FirestoreSetup.getFirestore().collection("twiddles").document("mine5").delete();
        edit.getDialog().findViewById(R.id.ok).performClick();
        tap(edit.getDialog().findViewById(R.id.cancel));
        settle();
        assertFalse(edit.isAdded());
    }

    @Test
    public void reportingAPostThanksTheUser() {
        signUp("ivy@example.com");
        HomeFragment home = onePost("tw1");
        menu(home, "Report");
        // Confirming the report shows the thanks text as the latest toast.
        answer(R.id.yes);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.thanks_for_reporting),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersThePostLink() {
        HomeFragment home = onePost("tw3");
        click(home, R.id.share);
        // Sharing starts a chooser whose EXTRA_INTENT is a send intent carrying the post link as
        // EXTRA_TEXT.
        Intent chooser = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://share.app.example/t/tw3", send.getStringExtra(Intent.EXTRA_TEXT));

        // The link, opened on a device, comes back to the app on that post.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT)))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolves the link through the installed intent filters the way a browser tap would; it
        // must land on FragmentHostActivity.
        android.content.pm.ResolveInfo target = home.getActivity().getPackageManager().resolveActivity(link, 0);
        assertEquals(FragmentHostActivity.class.getName(), target.activityInfo.name);
        // setClassName makes the intent explicit, so start launches exactly the resolved activity.
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // The post id is read back out of the link and becomes the fragment's "twiddle_id"
        // argument.
        assertEquals("tw3", home(start(FragmentHostActivity.class, link)).getArguments().getString("twiddle_id"));
    }
}
