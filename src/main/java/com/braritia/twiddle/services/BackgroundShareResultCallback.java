/*
 * Handles the upload result for BackgroundRecordingCallback's onFailure branch. A returned twiddle
 * id becomes a "ready" notification that opens the twiddle when tapped. An error string is posted
 * as the text of a plain notification, using the waiter's context.
 */
package com.braritia.twiddle.services;

import com.braritia.twiddle.backend.DataCallback;

class BackgroundShareResultCallback extends DataCallback<String> {
    final BackgroundRecordingCallback recordingCallback;

    BackgroundShareResultCallback(BackgroundRecordingCallback recordingCallback) {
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
