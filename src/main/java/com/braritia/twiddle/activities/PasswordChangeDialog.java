/*
 * Runs a dialog-styled screen where the signed-in Firebase user changes their email password.
 * changePassword first checks the new password's length and its confirmation locally, marking the
 * field that fails. It then re-authenticates with the old password and calls updatePassword only
 * after that succeeds. Toasts report each outcome; the screen closes on success or cancel and
 * stays open after a failure so the user can retry.
 */
package com.braritia.twiddle.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.braritia.twiddle.R;
import com.braritia.twiddle.util.UiUtils;

public class PasswordChangeDialog extends AppCompatActivity {
    TextInputLayout oldPasswordLayout;
    TextInputLayout newPasswordLayout;
    TextInputLayout confirmPasswordLayout;
    View okButton;
    View cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_password_change);

        try {
            // screenWidth holds the screen width in pixels. The window is 90% of it (1080 px gives
            // 972), and WRAP_CONTENT for the height. If this fails it is only logged.
            double screenWidth = getResources().getDisplayMetrics().widthPixels;
            int width = (int) (screenWidth * 0.9);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

        }
        okButton = findViewById(R.id.ok);
        cancelButton = findViewById(R.id.cancel);
        oldPasswordLayout = findViewById(R.id.old_password);
        newPasswordLayout = findViewById(R.id.new_password);
        confirmPasswordLayout = findViewById(R.id.new_password_confirmation);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Clearing all three errors first leaves at most one error visible, since each failed check
     * returns immediately.
     */
    void changePassword() {
        oldPasswordLayout.setError(null);
        newPasswordLayout.setError(null);
        confirmPasswordLayout.setError(null);
        final String oldPassword = String.valueOf(oldPasswordLayout.getEditText().getText());
        final String newPassword = String.valueOf(newPasswordLayout.getEditText().getText());
        final String confirmPassword = String.valueOf(confirmPasswordLayout.getEditText().getText());

        // A length of 5 or less fails, so the minimum is 6: "abcde" is rejected and "abcdef"
        // passes. The old password is not checked here and goes straight to re-authentication.
        if (newPassword.length() <= 5) {
            newPasswordLayout.setError(getString(R.string.password_not_long_enough));
            return;
        }
        if (!confirmPassword.equals(newPassword)) {
            confirmPasswordLayout.setError(getString(R.string.passwords_dont_match));
            return;
        }
        // The progress dialog spans only the re-authentication call and is dismissed before
        // updatePassword starts.
        final Dialog loadingDialog = UiUtils.showProgressDialog(this, getString(R.string.please_wait),
                getString(R.string.changing_password));
        // SettingsActivity opens this screen only when TwiddleApp.isAnonymous() is false; the
        // user's email plus the old password form the credential.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // re-authenticate with the old password before setting the new one
        (user.reauthenticate(EmailAuthProvider.getCredential(user.getEmail(), oldPassword))).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Dismissed before checking the result so the dialog closes on both outcomes.
                loadingDialog.dismiss();
                if (task.isSuccessful()) {
                    user.updatePassword(newPassword).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> passwordChangedTask) {
                            // On failure the screen stays open with the entered values so the user
                            // can try again.
                            if (!passwordChangedTask.isSuccessful()) {
                                Toast.makeText(PasswordChangeDialog.this, R.string.changing_password_failed, Toast
                                        .LENGTH_LONG).show();
                            } else {
                                Toast.makeText(PasswordChangeDialog.this, R.string.password_changed, Toast.LENGTH_SHORT)
                                        .show();
                                finish();
                            }

                        }
                    });

                } else {
                    // A failed re-authentication, such as one with a wrong old password, ends here
                    // without attempting the password update.
                    Toast.makeText(PasswordChangeDialog.this, R.string.authentication_failed, Toast.LENGTH_LONG).show
                            ();

                }
            }
        });

    }
}
