/*
 * Starts the tutorial, checks its title view and that opening it stored the tutorial flag as true
 * in the preferences file named after the package. It then finds the Skip label by walking the
 * view tree, taps it, and expects the feed activity to start and the tutorial to finish.
 */
package com.braritia.twiddle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;

import org.junit.Test;

public class TutorialActivityTest extends TwiddleTestCase {

    /**
     * Depth-first search from view for the first TextView whose text equals text, children in
     * index order; returns null when nothing under view matches.
     */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void tutorialShowsPagesMarksItReadAndSkipOpensTheFeed() {
        TutorialActivity activity = start(TutorialActivity.class, new Intent());
        assertNotNull(activity.findViewById(R.id.tutorial_title));
        // Mode 0 is Context.MODE_PRIVATE; the default false makes the assertion fail if the key
        // was never written.
        assertTrue(activity.getSharedPreferences("preferences_" + activity.getPackageName() + ".xml", 0)
                .getBoolean("tutorial", false));

        tap(withText(activity.getWindow().getDecorView(), "Skip"));
        Intent next = nextStarted();
        assertEquals(FeedlineActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
