/*
 * Handles the Boolean answer of the email lookup that StartPage starts after a Facebook login,
 * using the progress dialog, profile bundle and Firebase credential it is given. A true answer
 * dismisses the dialog, shows a message and stores the credential in the activity's
 * pendingCredentials map under the bundle's email. A false answer signs in to Firebase through the
 * activity's auth and, on success, hands off to StartPageRegisterCallback. Sign-in failure and
 * lookup errors both dismiss the dialog, show a toast and log out of Facebook.
 */
package com.braritia.twiddle.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.util.UiUtils;

class EmailCheckCallback extends DataCallback<Boolean> {
    final StartPage startPage;
    final Dialog dialog;
    final Bundle bundle;
    final AuthCredential credential;

    /**
     * Each path below either dismisses the dialog or hands it on to StartPageRegisterCallback.
     */
    EmailCheckCallback(StartPage startPage, Dialog dialog, Bundle bundle, AuthCredential credential) {
        this.startPage = startPage;
        this.dialog = dialog;
        this.bundle = bundle;
        this.credential = credential;
    }

    @Override
    public void onDataAvailable(final Boolean emailExists) {
        if (emailExists) {
            dialog.dismiss();
            String email = bundle.getString("email");
            UiUtils.showMessageDialog(startPage, startPage.getString(R.string.email_exists_login_using_pass))
                    .setOnDismissListener(dialogInterface -> {
                    });
            // Removing before putting leaves exactly one credential per email, the latest one.
            startPage.pendingCredentials.remove(email);
            startPage.pendingCredentials.put(email, credential);

        } else {
            // Passing startPage as the first argument ties the completion listener to that
            // activity's lifecycle.
            startPage.auth.signInWithCredential(credential)
                    .addOnCompleteListener(startPage, task -> {
                        if (task.isSuccessful()) {
                            // Sign in success
                            Log.d("FacebookLogin", "signInWithCredential:success");
                            FirebaseUser user = startPage.auth.getCurrentUser();
                            DatabaseUtilities.checkUserExists(user.getUid(), new StartPageRegisterCallback(EmailCheckCallback.this, dialog, user, bundle));
                        } else {
                            Crashlytics.logException(task.getException());
                            dialog.dismiss();
                            // If sign in fails, display a message to the user.
                            Log.w("FacebookLogin", "signInWithCredential:failure", task.getException());
                            Toast.makeText(startPage, R.string.authentication_failed_check_fb_permissions, Toast.LENGTH_SHORT).show();
                            // Log-out errors are swallowed so they cannot interrupt this failure
                            // path once the toast is shown.
                            try {
                                LoginManager.getInstance().logOut();
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    });

        }
    }

    @Override
    public void onDataError(final String error) {
        dialog.dismiss();
        Toast.makeText(startPage, R.string.fb_login_failed, Toast.LENGTH_SHORT).show();
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            // ignored
        }
    }
}
