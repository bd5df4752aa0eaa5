/*
 * Starting the invite screen at once launches a share chooser for a result, wrapping an
 * `ACTION_SEND` whose text contains the app's web address. Any result, even a cancel with null
 * data, finishes the activity.
 */
package com.braritia.twiddle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.braritia.twiddle.TwiddleTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class DummyInviteActivityTest extends TwiddleTestCase {

    @Test
    public void inviteOpensTheShareChooserAndAnyResultFinishes() {
        DummyInviteActivity activity = start(DummyInviteActivity.class, new Intent());
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        Intent share = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.app.example/"));

        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
