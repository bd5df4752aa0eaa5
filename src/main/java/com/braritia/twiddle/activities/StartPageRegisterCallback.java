/*
 * Finishes sign-in once it is known whether the user record exists. A missing user is first
 * created from the Facebook data in the Bundle. Then one Runnable on the start page's UI thread
 * dismisses the dialog and either clears the task and opens the home screen, or shows a
 * registration error and signs out.
 */
package com.braritia.twiddle.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.google.firebase.auth.FirebaseUser;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import java.util.concurrent.atomic.AtomicBoolean;

class StartPageRegisterCallback extends DataCallback<Boolean> {
    final EmailCheckCallback emailCheck;
    final Dialog dialog;
    final FirebaseUser user;
    final Bundle bundle;

    StartPageRegisterCallback(EmailCheckCallback emailCheck, Dialog dialog, FirebaseUser user, Bundle bundle) {
        this.emailCheck = emailCheck;
        this.dialog = dialog;
        this.user = user;
        this.bundle = bundle;
    }

    @Override
    public void onDataAvailable(Boolean exists) {
        // The lambda reads a result that the inner callback sets later, so it is held in an
        // AtomicBoolean. It starts true, so an existing user goes straight to the success branch.
        AtomicBoolean success = new AtomicBoolean(true);
        Runnable runnable = () -> {
            dialog.dismiss();
            if (success.get()) {
                // finishAffinity closes the start page and the activities below it in the task
                // that share its affinity.
                ActivityCompat.finishAffinity(emailCheck.startPage);
                Intent intent = AppUtils.getHomeIntent(emailCheck.startPage);
                // NEW_TASK is needed because the home intent is started from the application
                // context rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailCheck.startPage.getApplicationContext().startActivity(intent);
            } else {
                UiUtils.showMessageDialog(emailCheck.startPage, emailCheck.startPage.getString(R.string.error_registering));
                // Sign-out follows the error dialog, so a user whose record was not created is not
                // left signed in.
                TwiddleApp.getAuth().signOut();
            }
        };
        if (!exists)
            DatabaseUtilities.createUserFromFacebook(user.getUid(), bundle, 0, new DataCallback<Boolean>() {
                @Override
                public void onDataAvailable(Boolean data) {
                    success.set(data);
                    emailCheck.startPage.runOnUiThread(runnable);
                }

                @Override
                public void onDataError(String error) {
                    success.set(false);
                    emailCheck.startPage.runOnUiThread(runnable);
                }
            });
        else
            emailCheck.startPage.runOnUiThread(runnable);
    }
}
