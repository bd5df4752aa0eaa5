package com.braritia.twiddle.dialogs;

import android.widget.Toast;

import com.braritia.twiddle.R;

import h.a.a.c_2;

import java.io.File;

/**
 * Final render result. It dismisses the progress dialog and hands the file to the waiting action.
 */
class ShareVideoDialog$VideoSaveCallback$VideoSaveRunnable$VideoSaveResultCallback extends c_2 {
    final ShareVideoDialog$VideoSaveCallback$VideoSaveRunnable this$1;

    ShareVideoDialog$VideoSaveCallback$VideoSaveRunnable$VideoSaveResultCallback(ShareVideoDialog$VideoSaveCallback$VideoSaveRunnable saveRunnable) {
        super();
        this.this$1 = saveRunnable;
    }

    /*
     * Saving a copy of the file path for reuse in future callbacks
     */
    @Override
    public void c(String videoPath) {
        // Once stored, later share actions reuse this file through withVideoFile.
        this$1.this$1.this$0.savedFile = new File(videoPath);
    }

    @Override
    public void a(String videoPath) {
        if (this$1.this$1.this$0.getActivity() == null) {
            return;
        }
        this$1.this$1.this$0.getActivity().runOnUiThread(() -> {
            this$1.this$1.progress.dismiss();
            // A path stored by c() takes priority. videoPath is used only when savedFile is still
            // null, and is then cached too.
            File file = this$1.this$1.this$0.savedFile;
            if (file == null) {
                file = new File(videoPath);
                this$1.this$1.this$0.savedFile = file;
            }
            this$1.this$1.callback.onDataAvailable(file);
        });
    }

    @Override
    public void b(String errorMessage) {
        // The base handler runs first, then the dismiss and toast are posted. Nothing is posted
        // when h() returns null.
        super.b(errorMessage);
        if (this$1.this$1.this$0.getActivity() == null) {
            return;
        }
        this$1.this$1.this$0.getActivity().runOnUiThread(() -> {
            this$1.this$1.progress.dismiss();
            Toast.makeText(this$1.this$1.this$0.getActivity(), R.string.error_saving_video, Toast.LENGTH_SHORT).show();
        });
    }
}
