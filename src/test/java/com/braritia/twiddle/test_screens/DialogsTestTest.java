/*
 * Starts the dialog test screen and checks that its processing dialog is showing, with the
 * please-wait and being-processed texts, and that pressing back does not dismiss it.
 */
package com.braritia.twiddle.test_screens;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DialogsTestTest extends TwiddleTestCase {

    @Test
    public void dialogScreenShowsTheProcessingDialogThatStays() {
        DialogsTest activity = start(DialogsTest.class, new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's texts are joined into one string, which also serves as the failure message.
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains(activity.getString(R.string.please_wait)));
        assertTrue(shown, shown.contains(activity.getString(R.string.twiddle_being_processed)));
        // Back must leave the dialog showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
