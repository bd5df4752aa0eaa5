/*
 * Handles the upload result for BackgroundRecordingCallback's onSuccess branch. A twiddle id
 * becomes a tap-to-open "ready" notification. An error string is shown as a plain notification,
 * using the context reached through the starter and waiter.
 */
package com.braritia.twiddle.services;

import com.braritia.twiddle.backend.DataCallback;

class BackgroundUploadResultCallback extends DataCallback<String> {
    final BackgroundRecordingCallback recordingCallback;

    BackgroundUploadResultCallback(BackgroundRecordingCallback recordingCallback) {
        this.recordingCallback = recordingCallback;
    }

    @Override
    public void onDataAvailable(final String twiddleId) {
        NotificationHelper.showTwiddleReadyNotification(recordingCallback.starter.waiter.context, twiddleId);
    }

    @Override
    public void onDataError(final String error) {
        NotificationHelper.notifyTwiddle(recordingCallback.starter.waiter.context, error);
    }
}
