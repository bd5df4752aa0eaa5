package com.braritia.twiddle.dialogs;

import com.crashlytics.android.a_2;
import com.braritia.twiddle.R;
import com.braritia.twiddle.media.VideoProcessor;
import com.braritia.twiddle.util.AppUtils;

/**
 * Runs on the UI thread after the audio mix succeeds, and starts the video render with the chosen
 * watermark setting.
 */
class ShareVideoDialog$VideoSaveCallback$VideoSaveRunnable implements Runnable {
    final ShareVideoDialog$VideoSaveCallback this$1;

    ShareVideoDialog$VideoSaveCallback$VideoSaveRunnable(ShareVideoDialog$VideoSaveCallback saveCallback) {
        super();
        this.this$1 = saveCallback;
    }

    @Override
    public void run() {
        AppUtils.scheduleInviteWorker(this.this$1.this$0.getActivity(), 20, "SAVE");
        // A failure to retitle is logged and reported but does not stop the render.
        try {
            this.this$1.progress.setTitle(R.string.finishing_video);
        } catch (Exception e) {
            e.printStackTrace();
            a_2.a(e);
        }
        ShareVideoDialog$VideoSaveCallback$VideoSaveRunnable$VideoSaveResultCallback saveResultCallback = new ShareVideoDialog$VideoSaveCallback$VideoSaveRunnable$VideoSaveResultCallback(ShareVideoDialog$VideoSaveCallback$VideoSaveRunnable.this);
        // Uses the dialog's sounds array, the same one the mix was built from.
        VideoProcessor.exportWithWatermark(this.this$1.this$0.getActivity(), this.this$1.watermark, this.this$1.this$0.sounds, saveResultCallback);
    }
}
