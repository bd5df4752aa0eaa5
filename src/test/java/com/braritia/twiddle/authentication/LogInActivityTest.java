/*
 * Robolectric tests for LogInActivity. They fill in the email and password fields and press
 * sign-in, then check the signed-in user, the next started activity, field errors on the
 * TextInputLayouts, toasts and dialogs. The cases cover a good sign-in, field validation, a wrong
 * password on a known email, an unknown email that offers sign-up, and the forgot-password dialog
 * for a known, an unknown and an empty email.
 */
package com.braritia.twiddle.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LogInActivityTest extends TwiddleTestCase {

    private LogInActivity open() {
        return start(LogInActivity.class, new Intent(RuntimeEnvironment.getApplication(), LogInActivity.class));
    }

    /**
     * settle() after the click lets the asynchronous sign-in finish and its result handling run
     * before the caller asserts.
     */
    private void logIn(LogInActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        settle();
    }

    /**
     * The result is null when the layout shows no error, which the validation test relies on.
     */
    private static CharSequence error(LogInActivity activity, int layout) {
        return ((TextInputLayout) activity.findViewById(layout)).getError();
    }

    @Test
    public void logInWithEmailOpensHome() {
        TwiddleApp.getAuth().createUserWithEmailAndPassword("dana@example.com", "secret12");
        // The account is created and then signed out, so the login below has to sign in again
        // rather than find a user already present.
        TwiddleApp.getAuth().signOut();
        LogInActivity activity = open();

        logIn(activity, "dana@example.com", "secret12");

        assertEquals("dana@example.com", TwiddleApp.getAuth().getCurrentUser().getEmail());
        assertEquals(FeedlineActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fieldsAreCheckedBeforeSignIn() {
        LogInActivity activity = open();

        // An empty email gives "field required", and the three-letter password "abc" is refused as
        // invalid.
        logIn(activity, "", "abc");
        assertEquals(activity.getString(R.string.error_field_required), error(activity, R.id.email_layout));
        assertEquals(activity.getString(R.string.error_invalid_password), error(activity, R.id.password_layout));

        // An email without '@' is refused. The earlier password error is cleared, so errors are
        // reset on every attempt.
        logIn(activity, "dana.example.com", "secret12");
        assertEquals(activity.getString(R.string.error_invalid_email), error(activity, R.id.email_layout));
        assertNull(error(activity, R.id.password_layout));
        // No activity starts while a field is invalid.
        assertNull(nextStarted());
    }

    @Test
    public void failedLogInOnAKnownEmailAsksToCheckThePassword() {
        LogInActivity activity = open();

        logIn(activity, "bruno@example.com", "wrong-pass");

        assertEquals(activity.getString(R.string.check_password), ShadowToast.getTextOfLatestToast());
        // After a failed attempt the button shows its "log in" label again.
        assertEquals(activity.getString(R.string.log_in),
                ((android.widget.TextView) activity.findViewById(R.id.email_sign_in_button)).getText().toString());
    }

    @Test
    public void failedLogInOnAnUnknownEmailOffersSignUp() {
        LogInActivity activity = open();

        logIn(activity, "nobody@example.com", "secret12");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Choosing yes in the offer dialog moves on to the first sign-up step.
        offer.findViewById(R.id.yes).performClick();
        settle();

        assertEquals(SignUpName.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * The same latest-dialog lookup is made twice. First it returns the dialog that asks for the
     * email; after the click and settle it returns the dialog showing the reset result.
     */
    private AlertDialog forgotPassword(LogInActivity activity, String email) {
        activity.findViewById(R.id.forgot_password).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = findEditText(ask);
        input.setText(email);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText findEditText(AlertDialog dialog) {
        return findEditText(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search through the view tree, returning the first EditText found or null if
     * there is none.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void forgotPasswordSendsTheResetMailOrSaysItFailed() {
        TwiddleApp.getAuth().createUserWithEmailAndPassword("erin@example.com", "secret12");
        LogInActivity activity = open();

        AlertDialog sent = forgotPassword(activity, "erin@example.com");
        assertEquals(activity.getString(R.string.reset_mail_success), shadowMessage(sent));
        // Once the mail is sent, no progress dialog is left showing.
        assertFalse(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof com.braritia.twiddle.dialogs.TwiddleProgressDialog && d.isShowing()));

        // An email with no account gets the failure message instead.
        AlertDialog failed = forgotPassword(activity, "frank@example.com");
        assertEquals(activity.getString(R.string.reset_mail_fail), shadowMessage(failed));
    }

    @Test
    public void forgotPasswordWithAnEmptyEmailLeavesNoDialogOpen() {
        LogInActivity activity = open();

        forgotPassword(activity, "");

        // With an empty email, nothing is left open: neither the prompt nor a progress or result
        // dialog.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }

    private static String shadowMessage(AlertDialog dialog) {
        return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
    }
}
