package com.braritia.twiddle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;

import org.junit.Test;

public class GifSearchActivityTest extends TwiddleTestCase {

    @Test
    public void unreachableGifServiceEndsInTheErrorPanelAndBackClearsThenLeaves() {
        GifSearchActivity activity = start(GifSearchActivity.class, new Intent());
        for (int i = 0; i < 5; i++) settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_panel).getVisibility());

        AutoCompleteTextView bar = activity.findViewById(R.id.searchBar);
        bar.setText("dancing cats");
        activity.findViewById(R.id.search).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.error_panel).getVisibility());
        for (int i = 0; i < 5; i++) settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_panel).getVisibility());

        activity.findViewById(R.id.back).performClick();
        assertEquals("", bar.getText().toString());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
