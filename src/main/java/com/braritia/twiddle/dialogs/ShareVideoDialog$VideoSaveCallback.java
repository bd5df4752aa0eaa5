package com.braritia.twiddle.dialogs;

import android.app.Dialog;
import android.widget.Toast;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;

import h.a.a.c_2;

/**
 * Moves the mix result onto the UI thread. Success goes on to render the video; an error closes
 * the progress dialog.
 */
class ShareVideoDialog$VideoSaveCallback extends c_2 {
    final ShareVideoDialog this$0;
    final Dialog progress;
    final boolean watermark;
    final DataCallback callback;

    ShareVideoDialog$VideoSaveCallback(ShareVideoDialog shareVideoDialog, Dialog dialog, boolean b, DataCallback dataCallback) {
        super();
        this.this$0 = shareVideoDialog;
        this.progress = dialog;
        this.watermark = b;
        this.callback = dataCallback;
    }

    @Override
    public void a(String path) {
        // When h() returns null nothing is posted, so the progress dialog is not dismissed here.
        if (this$0.getActivity() == null) {
            return;
        }
        this$0.getActivity().runOnUiThread(new ShareVideoDialog$VideoSaveCallback$VideoSaveRunnable(ShareVideoDialog$VideoSaveCallback.this));
    }

    @Override
    public void b(String error) {
        if (this$0.getActivity() == null) {
            return;
        }
        this$0.getActivity().runOnUiThread(() -> {
            // Errors from the dismiss and the toast are swallowed.
            try {
                progress.dismiss();
                Toast.makeText(this$0.getActivity(), R.string.error_saving_video, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        });
        // This runs at once, before the posted dismiss and toast.
        super.b(error);
    }
}
