/*
 * Receives the outcome of the FFmpeg watermark export that BackgroundRecordingStarter starts. It
 * reaches the context, uri and bundle through starter.waiter. Both outcomes run the same check: if
 * the file at the uri exists and the shared audio-mix flag has not failed, the clip is published
 * through TwiddleUploader and progress and result are shown as notifications, otherwise an error
 * notification is posted. The two callbacks differ only in which result and progress classes they
 * pass to publishTwiddle.
 */
package com.braritia.twiddle.services;

import com.braritia.twiddle.backend.TwiddleUploader;
import com.braritia.twiddle.media.VideoProcessor;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import java.io.File;

class BackgroundRecordingCallback extends ExecuteBinaryResponseHandler {
    final BackgroundRecordingStarter starter;

    BackgroundRecordingCallback(BackgroundRecordingStarter starter) {
        super();
        this.starter = starter;
    }

    @Override
    public void onSuccess(String message) {
        // The decision depends on the file at the waiter's uri, not on the message FFmpeg returns.
        File existsFile = new File(starter.waiter.uri.getPath());
        boolean exists = existsFile.exists();
        // audioMixFailed is static state in VideoProcessor and is shared with the foreground
        // chain.
        boolean audioMixFailed = VideoProcessor.audioMixFailed.get();

        if ( exists && !audioMixFailed) {
            TwiddleUploader.publishTwiddle(starter.waiter.context.getApplicationContext(),
                starter.waiter.uri,
                starter.waiter.bundle,
                new BackgroundUploadResultCallback(this),
                new BackgroundUploadProgressListener(this));
        } else {
            NotificationHelper.notifyTwiddle(
                    starter.waiter.context,
                    "There was an error creating the file. Sorry for that :(");
        }
    }

    @Override
    public void onFailure(String message) {
        // Even when FFmpeg reports failure, the clip is still published if the file at the uri
        // exists and the mix did not fail.
        super.onFailure(message);
        File existsFile = new File(starter.waiter.uri.getPath());

        boolean exists = existsFile.exists();
        boolean audioMixFailed = VideoProcessor.audioMixFailed.get();

        if ( exists && !audioMixFailed) {
            TwiddleUploader.publishTwiddle(starter.waiter.context.getApplicationContext(),
                    starter.waiter.uri,
                    starter.waiter.bundle,
                    new BackgroundShareResultCallback(this),
                    new BackgroundShareProgressListener(this));
        } else {
            NotificationHelper.notifyTwiddle(
                    starter.waiter.context,
                    "There was an error creating the file. Sorry for that :(");
        }
    }

    @Override
    public void onProgress(String path) {
        new File(path);
    }
}
