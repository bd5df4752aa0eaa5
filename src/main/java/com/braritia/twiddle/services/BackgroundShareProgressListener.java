/*
 * Forwards Firebase Storage upload progress as a whole percent to
 * NotificationHelper.showUploadProgress. It uses the context reached through the recording
 * callback's starter and waiter. BackgroundRecordingCallback passes this listener from its
 * onFailure branch.
 */
package com.braritia.twiddle.services;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageTask;

class BackgroundShareProgressListener implements OnProgressListener<StorageTask.TaskSnapshot> {
    final BackgroundRecordingCallback recordingCallback;

    BackgroundShareProgressListener(BackgroundRecordingCallback recordingCallback) {
        this.recordingCallback = recordingCallback;
    }

    @Override
    public void onProgress(StorageTask.TaskSnapshot snapshot) {
        // Percentage of getBytesTransferred() over getTotalByteCount(). 10 of 40 gives 25.
        NotificationHelper.showUploadProgress(recordingCallback.starter.waiter.context, (int) (100.0 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount()));
    }
}
