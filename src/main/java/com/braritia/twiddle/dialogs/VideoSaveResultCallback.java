package com.braritia.twiddle.dialogs;

import android.widget.Toast;

import com.braritia.twiddle.R;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import java.io.File;

/**
 * Final render result. It dismisses the progress dialog and hands the file to the waiting action.
 */
class VideoSaveResultCallback extends ExecuteBinaryResponseHandler {
    final VideoSaveRunnable saveRunnable;

    VideoSaveResultCallback(VideoSaveRunnable saveRunnable) {
        super();
        this.saveRunnable = saveRunnable;
    }

    /*
     * Saving a copy of the file path for reuse in future callbacks
     */
    @Override
    public void onProgress(String videoPath) {
        // Once stored, later share actions reuse this file through withVideoFile.
        saveRunnable.saveCallback.dialog.savedFile = new File(videoPath);
    }

    @Override
    public void onSuccess(String videoPath) {
        if (saveRunnable.saveCallback.dialog.getActivity() == null) {
            return;
        }
        saveRunnable.saveCallback.dialog.getActivity().runOnUiThread(() -> {
            saveRunnable.saveCallback.progress.dismiss();
            // A path stored by onProgress() takes priority. videoPath is used only when savedFile is still
            // null, and is then cached too.
            File file = saveRunnable.saveCallback.dialog.savedFile;
            if (file == null) {
                file = new File(videoPath);
                saveRunnable.saveCallback.dialog.savedFile = file;
            }
            saveRunnable.saveCallback.callback.onDataAvailable(file);
        });
    }

    @Override
    public void onFailure(String errorMessage) {
        // The base handler runs first, then the dismiss and toast are posted. Nothing is posted
        // when getActivity() returns null.
        super.onFailure(errorMessage);
        if (saveRunnable.saveCallback.dialog.getActivity() == null) {
            return;
        }
        saveRunnable.saveCallback.dialog.getActivity().runOnUiThread(() -> {
            saveRunnable.saveCallback.progress.dismiss();
            Toast.makeText(saveRunnable.saveCallback.dialog.getActivity(), R.string.error_saving_video, Toast.LENGTH_SHORT).show();
        });
    }
}
