/*
 * Opens the post-info sheet from a single post's info button and checks its description, poster,
 * sound list and follow button for signed-in users and guests. The info helper returns the sheet's
 * Dialog, which it finds through the post fragment's child fragment manager under the "post_info"
 * tag. The texts helper reads the rows of a RecyclerView inside that sheet.
 */
package com.braritia.twiddle.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PostInfoFragmentTest extends TwiddleTestCase {

    static Dialog info(String postId) {
        HomeFragment home = HomeFragmentTest.onePost(postId);
        HomeFragmentTest.click(home, R.id.info);
        return ((PostInfoFragment) home.getChildFragmentManager().findFragmentByTag("post_info")).getDialog();
    }

    /** Every text in the rows of a list, in order. */
    static List<String> texts(RecyclerView list) {
        // measure(0, 0) and a fixed layout make the list create its row views before they are
        // read; settle() then lets the rows fill in.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        settle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), texts);
        return texts;
    }

    /**
     * Walks depth-first, so texts come out in view-tree order; only the view's own visibility is
     * checked, so a visible TextView inside a hidden parent is still collected.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void postInfoShowsDescriptionSoundsAndPoster() {
        Dialog sheet = info("tw2");
        assertEquals("Bars and chimes #fun", HomeFragmentTest.text(sheet.getWindow().getDecorView(), R.id.description));
        assertEquals("bruno", HomeFragmentTest.text(sheet.getWindow().getDecorView(), R.id.profile_name));
        List<String> sounds = texts(sheet.findViewById(R.id.sounds));
        // The whole list is the failure message, so a missing sound shows what was there instead.
        assertTrue(sounds.toString(), sounds.contains("Chime"));
        assertTrue(sounds.toString(), sounds.contains("Tone A"));
    }

    @Test
    public void followingThePosterFromPostInfo() {
        HomeFragmentTest.signUp("max@example.com");
        Dialog sheet = info("tw1");
        View follow = sheet.findViewById(R.id.follow_user);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        settle();
        // tw1's poster is alice; following from the sheet shows a toast and hides the button.
        assertEquals("You started following alice", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, follow.getVisibility());
    }

    @Test
    public void aGuestTappingFollowIsAskedToSignIn() {
        TwiddleApp.getAuth().signInAnonymously();
        settle();
        Dialog sheet = info("tw1");
        sheet.findViewById(R.id.follow_user).performClick();
        settle();
        // The sign-in prompt must be a new dialog showing over the sheet, not the sheet itself.
        assertTrue(ShadowDialog.getLatestDialog() != sheet && ShadowDialog.getLatestDialog().isShowing());
    }
}
