/*
 * Starts the suggestions activity through the shared test base and checks that it set a content
 * layout and does not finish itself on launch.
 */
package com.braritia.twiddle.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.ViewGroup;

import com.braritia.twiddle.TwiddleTestCase;

import org.junit.Test;

public class SugestionsActivityTest extends TwiddleTestCase {

    @Test
    public void suggestionsScreenOpensOnItsLayout() {
        SugestionsActivity activity = start(SugestionsActivity.class, new Intent());
        // android.R.id.content is the frame that holds the activity's content view, so a first
        // child there means a layout was inflated.
        assertNotNull(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertFalse(activity.isFinishing());
    }
}
