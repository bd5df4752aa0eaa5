/*
 * Receives the result of the audio mix started for a save. On success it posts a VideoSaveRunnable
 * to the UI thread, carrying this callback so later steps can reach the dialog, progress dialog,
 * watermark flag and result callback. On failure it posts a dismiss and an error toast, then runs
 * the base handler.
 */
package com.braritia.twiddle.dialogs;

import android.app.Dialog;
import android.widget.Toast;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

class VideoSaveCallback extends ExecuteBinaryResponseHandler {
    final ShareVideoDialog dialog;
    final Dialog progress;
    final boolean watermark;
    final DataCallback callback;

    VideoSaveCallback(ShareVideoDialog dialog, Dialog progress, boolean watermark, DataCallback callback) {
        super();
        this.dialog = dialog;
        this.progress = progress;
        this.watermark = watermark;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String path) {
        // When getActivity() returns null nothing is posted, so the progress dialog is not dismissed here.
        if (dialog.getActivity() == null) {
            return;
        }
        dialog.getActivity().runOnUiThread(new VideoSaveRunnable(VideoSaveCallback.this));
    }

    @Override
    public void onFailure(String error) {
        if (dialog.getActivity() == null) {
            return;
        }
        dialog.getActivity().runOnUiThread(() -> {
            // Any exception from dismissing or showing the toast is caught and ignored inside this
            // UI-thread task.
            try {
                progress.dismiss();
                Toast.makeText(dialog.getActivity(), R.string.error_saving_video, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        });
        super.onFailure(error);
    }
}
