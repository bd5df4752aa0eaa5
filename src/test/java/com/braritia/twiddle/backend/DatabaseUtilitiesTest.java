/*
 * Tests the comment and post queries in DatabaseUtilities. observeComments keeps delivering fresh
 * lists as comments change, so the test keeps every delivery and checks the last one.
 * loadRecentTwiddles must return posts in non-increasing createdAt order, and loadTwiddleById must
 * find one of them again.
 */
package com.braritia.twiddle.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.model.Twiddle;
import com.braritia.twiddle.model.Twiddle2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class DatabaseUtilitiesTest extends TwiddleTestCase {

    @Test
    public void aCommentIsWrittenAndTheListenerShowsItNewestFirst() {
        TwiddleApp.getAuth().createUserWithEmailAndPassword("dana@example.com", "secret1");
        settle();
        List<List<Twiddle>> deliveries = new ArrayList<>();
        // The comment listener is attached with a bare Fragment for post "tw1" and the arguments
        // 10 and 0.
        DatabaseUtilities.observeComments(new Fragment(), "tw1", 10, 0, new DataCallback<List<Twiddle>>() {
            @Override
            public void onDataAvailable(List<Twiddle> comments) {
                deliveries.add(comments);
            }
        });
        settle();
        // tw1 may already hold comments, so the count from the first delivery serves as the
        // baseline.
        int before = deliveries.get(deliveries.size() - 1).size();

        DatabaseUtilities.addComment("first!", "tw1");
        // Settling between the two writes completes the first before the second, so their order by
        // time is fixed.
        settle();
        DatabaseUtilities.addComment("second", "tw1");
        settle();

        List<Twiddle> latest = deliveries.get(deliveries.size() - 1);
        assertEquals(before + 2, latest.size());
        // The newest comment comes first in each delivery.
        assertEquals("second", latest.get(0).text);
        assertEquals("first!", latest.get(1).text);
        // Comments are attributed to the signed-in user's uid.
        assertEquals(TwiddleApp.getAuth().getCurrentUser().getUid(), latest.get(0).postedById);
    }

    @Test
    public void recentPostsComeNewestFirstAndAPostIsFoundById() {
        List<Twiddle2> recent = new ArrayList<>();
        DatabaseUtilities.loadRecentTwiddles(RuntimeEnvironment.getApplication(), new DataCallback<List<Twiddle2>>() {
            @Override
            public void onDataAvailable(List<Twiddle2> posts) {
                recent.addAll(posts);
            }
        }, null, 0, 10);
        settle();
        // At least two posts are needed because the lookup below uses the second one.
        assertTrue(recent.size() >= 2);
        for (int i = 1; i < recent.size(); i++) {
            assertTrue(recent.get(i - 1).createdAt >= recent.get(i).createdAt);
        }

        List<Twiddle2> byId = new ArrayList<>();
        // Looking up the second post, not the first, shows the lookup goes by id rather than
        // returning the newest post.
        DatabaseUtilities.loadTwiddleById(recent.get(1).id, new DataCallback<List<Twiddle2>>() {
            @Override
            public void onDataAvailable(List<Twiddle2> posts) {
                byId.addAll(posts);
            }
        });
        settle();
        assertEquals(recent.get(1).id, byId.get(0).id);
    }
}
