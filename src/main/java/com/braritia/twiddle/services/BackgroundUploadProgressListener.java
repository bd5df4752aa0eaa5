/*
 * Converts upload progress into the notification percentage for the upload started from
 * BackgroundRecordingCallback's onSuccess branch.
 */
package com.braritia.twiddle.services;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageTask;

class BackgroundUploadProgressListener implements OnProgressListener<StorageTask.TaskSnapshot> {
    final BackgroundRecordingCallback recordingCallback;

    BackgroundUploadProgressListener(BackgroundRecordingCallback recordingCallback) {
        this.recordingCallback = recordingCallback;
    }

    @Override
    public void onProgress(StorageTask.TaskSnapshot snapshot) {
        // Dividing as doubles keeps the fraction before the int cast, so 30 of 120 bytes gives 25.
        // A total of 0 with 0 transferred gives NaN, which casts to 0.
        NotificationHelper.showUploadProgress(recordingCallback.starter.waiter.context, (int) (100.0 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount()));
    }
}
