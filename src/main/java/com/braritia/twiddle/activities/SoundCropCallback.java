/*
 * Ends a sound crop, with both outcomes run through runOnUiThread. On success it dismisses the
 * dialog, returns the cropped file's path plus the name, selected duration, comments and type read
 * from SoundCropperActivity as a RESULT_OK result, then finishes the activity. On error it
 * dismisses the dialog, logs the message to Crashlytics and shows a short toast, leaving the
 * activity open.
 */
package com.braritia.twiddle.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;

import java.io.File;

class SoundCropCallback extends DataCallback<File> {
    final SoundCropperActivity activity;
    /**
     * Dismissed first on either outcome, before any result or toast.
     */
    final Dialog dialog;

    SoundCropCallback(SoundCropperActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onDataAvailable(File file) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("path", file.getAbsolutePath());
                intent.putExtra("name", activity.soundName);
                // Duration is read from the cropper fragment's current selection when the result
                // is built, not from the file.
                intent.putExtra("duration", activity.cropperFragment.getSelectedDuration());
                intent.putExtra("comments", activity.soundComments);
                intent.putExtra("type", activity.soundType);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    @Override
    public void onDataError(final String error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                Crashlytics.log(Log.VERBOSE, "SoundCropperFragment", error);
                // The toast is posted through runOnUiThread again; since this already runs on the
                // UI thread, it shows at once.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.sound_crop_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
