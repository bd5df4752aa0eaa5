/*
 * Starts a video save: schedules the invite worker for the dialog's activity, retitles the
 * progress dialog, then starts the watermarked export of the dialog's sounds. The export reports
 * to a VideoSaveResultCallback that holds this runnable and, through it, the saveCallback.
 */
package com.braritia.twiddle.dialogs;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.media.VideoProcessor;
import com.braritia.twiddle.util.AppUtils;

class VideoSaveRunnable implements Runnable {
    final VideoSaveCallback saveCallback;

    VideoSaveRunnable(VideoSaveCallback saveCallback) {
        super();
        this.saveCallback = saveCallback;
    }

    @Override
    public void run() {
        AppUtils.scheduleInviteWorker(this.saveCallback.dialog.getActivity(), 20, "SAVE");
        // A failed retitle is only logged, so the export below still starts.
        try {
            this.saveCallback.progress.setTitle(R.string.finishing_video);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        VideoSaveResultCallback saveResultCallback = new VideoSaveResultCallback(VideoSaveRunnable.this);
        VideoProcessor.exportWithWatermark(this.saveCallback.dialog.getActivity(), this.saveCallback.watermark, this.saveCallback.dialog.sounds, saveResultCallback);
    }
}
