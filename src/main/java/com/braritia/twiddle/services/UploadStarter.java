/*
 * Runs on the handler's thread after RecordingCallback reports a successful export. It checks the
 * file at the waiter's uri and the shared audio-mix flag again. If both checks pass, it changes
 * the dialog text to "uploading" and publishes the clip with the foreground result and progress
 * callbacks. Otherwise it shows a "creating video failed" dialog and logs the case to Crashlytics.
 */
package com.braritia.twiddle.services;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.TwiddleUploader;
import com.braritia.twiddle.media.VideoProcessor;
import com.braritia.twiddle.util.UiUtils;

import java.io.File;

class UploadStarter implements Runnable {
    final RecordingCallback recordingCallback;

    UploadStarter(RecordingCallback recordingCallback) {
        this.recordingCallback = recordingCallback;
    }

    @Override
    public void run() {
        // Only the file at the waiter's uri is checked, not the path RecordingCallback recorded
        // from onProgress.
        File existsFile = new File(recordingCallback.starter.waiter.uri.getPath());
        boolean exists = existsFile.exists();
        boolean audioMixFailed = VideoProcessor.audioMixFailed.get();

        if ( exists && !audioMixFailed) {
            // The description changes before publishTwiddle starts, so the dialog reads
            // "uploading" when the first progress update arrives.
            recordingCallback.starter.waiter.dialog.setDescription(recordingCallback.starter.waiter.activity.getString(R.string.uploading_video));
            TwiddleUploader.publishTwiddle(recordingCallback.starter.waiter.activity, recordingCallback.starter.waiter.uri,
                    recordingCallback.starter.waiter.bundle,
                    new UploadResultCallback(this), new UploadProgressListener(this));
        } else {
            UiUtils.showMessageDialog(recordingCallback.starter.waiter.activity, this.recordingCallback.starter.waiter.activity.getString(R.string.creating_video_failed));
            com.crashlytics.android.Crashlytics.log("Should not see this message: video creation failed");
        }
    }
}
