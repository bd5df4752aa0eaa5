/*
 * Handles the result of the foreground upload started by UploadStarter. On success it shows a
 * "posted" toast, closes the progress dialog and starts FeedlineActivity with share extras. On
 * error it closes the dialog if it can, logs the error to Crashlytics and shows a message asking
 * the user to check the connection.
 */
package com.braritia.twiddle.services;

import android.content.Intent;
import android.widget.Toast;

import com.braritia.twiddle.R;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.util.UiUtils;

class UploadResultCallback extends DataCallback<String> {
    final UploadStarter uploadStarter;

    UploadResultCallback(UploadStarter uploadStarter) {
        this.uploadStarter = uploadStarter;
    }

    @Override
    public void onDataAvailable(final String twiddleId) {
        Toast.makeText(
                uploadStarter.recordingCallback.starter.waiter.activity,
                R.string.twiddle_posted,
                Toast.LENGTH_LONG).show();

        // The dialog is closed before the new task starts, while the activity that owns it still
        // exists.
        uploadStarter.recordingCallback.starter.waiter.dialog.dismiss();
        Intent resultIntent = new Intent(uploadStarter.recordingCallback.starter.waiter.activity.getApplicationContext(), FeedlineActivity.class);
        // NEW_TASK is required because the start goes through the application context. CLEAR_TASK
        // then removes the app's existing task, so FeedlineActivity becomes its root.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        resultIntent.putExtra("share_file", true);
        // This is the File from the last path RecordingCallback saw in onProgress. It goes in as a
        // Serializable extra and is null if no progress was reported.
        resultIntent.putExtra("share_url", uploadStarter.recordingCallback.file);
        resultIntent.putExtra("open_camera_on_close", true);

        uploadStarter.recordingCallback.starter.waiter.activity.getApplicationContext().startActivity(resultIntent);
    }

    @Override
    public void onDataError(final String error) {
        // Any exception from dismiss is caught, so the Crashlytics log and the message dialog
        // still run.
        try {
            uploadStarter.recordingCallback.starter.waiter.dialog.dismiss();
        } catch (Exception ex ) {
            ex.printStackTrace();
        }
        com.crashlytics.android.Crashlytics.log(error);

        UiUtils.showMessageDialog(uploadStarter.recordingCallback.starter.waiter.activity, uploadStarter.recordingCallback.starter.waiter.activity.getString(R.string.upload_failed_check_connection));
    }
}
