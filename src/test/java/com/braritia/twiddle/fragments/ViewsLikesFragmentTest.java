/*
 * Opens the views-and-likes sheet of one seeded post from the home screen's post-info button. It
 * then checks the sheet's count line together with either its list of likers or its empty-state
 * text.
 */
package com.braritia.twiddle.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;

import org.junit.Test;

import java.util.List;

public class ViewsLikesFragmentTest extends TwiddleTestCase {

    /**
     * Builds a home screen with a single post, clicks its info control and returns the dialog of
     * the fragment that the click added under the tag VIEWS_LIKES.
     */
    static Dialog likers(String postId) {
        HomeFragment home = HomeFragmentTest.onePost(postId);
        HomeFragmentTest.click(home, R.id.post_info);
        return ((ViewsLikesFragment) home.getChildFragmentManager().findFragmentByTag("VIEWS_LIKES")).getDialog();
    }

    @Test
    public void likersOfAPostAreListedUnderTheCounts() {
        Dialog sheet = likers("tw1");
        // The count line reads likes, a middle dot and views, for example 1 likes · 2 views.
        assertEquals("1 likes · 2 views", HomeFragmentTest.text(sheet.getWindow().getDecorView(), R.id.views_likes_count));
        List<String> users = PostInfoFragmentTest.texts(sheet.findViewById(R.id.likes_views_list));
        // The joined list goes in as the failure message, so a failed check shows who was listed
        // instead.
        assertTrue(users.toString(), users.contains("bruno"));
    }

    @Test
    public void aPostNobodyLikedSaysNoUsersFound() {
        Dialog sheet = likers("tw3");
        assertEquals("0 likes · 0 views", HomeFragmentTest.text(sheet.getWindow().getDecorView(), R.id.views_likes_count));
        // With no likers, the text sits in the error panel inside the sheet's progress view and
        // not in the list.
        assertEquals("No users found", HomeFragmentTest.text(sheet.findViewById(R.id.progress), R.id.error_panel_description));
    }
}
