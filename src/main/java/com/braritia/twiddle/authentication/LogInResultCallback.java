/*
 * Turns a Boolean result into feedback on LogInActivity, clearing the activity's loading state
 * first in every case. false opens a dialog that can start sign-up at SignUpName. true shows the
 * check-password toast, and an error shows a connection toast.
 */
package com.braritia.twiddle.authentication;

import android.content.Intent;
import android.widget.Toast;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.util.UiUtils;

class LogInResultCallback extends DataCallback<Boolean> {

    /**
     * Toasts and dialogs use this activity as their context.
     */
    final LogInActivity activity;

    LogInResultCallback(LogInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataAvailable(Boolean data) {
        activity.setLoading(false);
        if (!data) {
            UiUtils.showTitledAlertDialog(activity,
                    activity.getString(R.string.email_doesnt_exist),
                    activity.getString(R.string.oops),
                    activity.getString(R.string.sign_up),
                    activity.getString(R.string.cancel),
                    new DataCallback<Boolean>() {
                @Override
                public void onDataAvailable(Boolean result) {
                    // Only the positive button (result true) opens sign-up; cancelling leaves the
                    // user on the log-in screen.
                    if (result)
                        activity.startActivity(new Intent(activity, SignUpName.class));
                }
            });
        } else {
            Toast.makeText(activity, R.string.check_password, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDataError(String errorMessage) {
        activity.setLoading(false);
        Toast.makeText(activity, R.string.check_connection_try_again, Toast.LENGTH_SHORT).show();
    }
}
