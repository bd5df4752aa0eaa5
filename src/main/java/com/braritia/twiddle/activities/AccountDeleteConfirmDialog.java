/*
 * Activity shown as a confirmation dialog that deletes the signed-in email account after asking
 * for its password. OK re-authenticates with the typed password, because Firebase deletes only a
 * user who has signed in recently, and on success deletes the user; Cancel just closes the dialog.
 * The outcome is reported in one of three ways: a warning dialog that closes the task's
 * activities, a failure message dialog, or a toast.
 */
package com.braritia.twiddle.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.util.UiUtils;

public class AccountDeleteConfirmDialog extends AppCompatActivity {

    TextInputLayout passwordLayout;

    View okButton;

    View cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_account_deletion);
        okButton = findViewById(R.id.ok);
        cancelButton = findViewById(R.id.cancel);
        passwordLayout = findViewById(R.id.password);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAccount();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Checks that a password was typed, shows a progress dialog, then chains two asynchronous
     * calls. The progress dialog is dismissed when re-authentication completes, so it is already
     * gone while the delete call runs.
     */
    void deleteAccount() {
        // Clears any earlier error so that a retry starts clean.
        passwordLayout.setError(null);
        String password = String.valueOf(passwordLayout.getEditText().getText());

        // Only emptiness is checked here; whether the password is right is decided by
        // re-authentication.
        if (TextUtils.isEmpty(password)) {
            passwordLayout.setError("Please enter a valid password");
            return;
        }

        final Dialog progressDialog = UiUtils.showProgressDialog(this,
                getString(R.string.please_wait),
                getString(R.string.deleting_account));

        // Builds an email-password credential from the current user's email and the typed
        // password. This requires a signed-in user whose account has an email.
        AuthCredential credential = EmailAuthProvider.getCredential(
                TwiddleApp.getAuth().getCurrentUser().getEmail(), password);

        // Re-authenticate with the entered password, then delete the account
        TwiddleApp.getAuth().getCurrentUser().reauthenticate(credential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Dismissed on both outcomes, before branching.
                        progressDialog.dismiss();

                        if (task.isSuccessful()) {
                            // Deletion runs only after re-authentication has succeeded.
                            TwiddleApp.getAuth().getCurrentUser().delete()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                UiUtils.showWarningDialog(AccountDeleteConfirmDialog.this, getString(R.string.account_deleted), new DataCallback<Boolean>() {
                                                    @Override
                                                    public void onDataAvailable(Boolean data) {
                                                        // Once the user acknowledges, finishAffinity
                                                        // finishes this activity and the ones below it in
                                                        // the task, so no screen for the deleted account
                                                        // stays open.
                                                        androidx.core.app.ActivityCompat.finishAffinity(AccountDeleteConfirmDialog.this);
                                                    }
                                                });

                                            } else {
                                                UiUtils.showMessageDialog(AccountDeleteConfirmDialog.this, getString(R.string.account_deletion_failed));
                                                task.getException().printStackTrace();
                                            }
                                        }
                                    });

                        } else {
                            // A wrong password, or any other re-authentication failure, ends here
                            // with a toast. The dialog stays open for another try.
                            Toast.makeText(AccountDeleteConfirmDialog.this, R.string.authentication_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
