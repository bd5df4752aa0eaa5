package com.braritia.twiddle.services;

import com.google.firebase.storage.h_2;
import com.google.firebase.storage.j0;

class BackgroundUploadProgressListener implements h_2<j0.b_2> {
    final BackgroundRecordingCallback recordingCallback;

    BackgroundUploadProgressListener(BackgroundRecordingCallback recordingCallback) {
        this.recordingCallback = recordingCallback;
    }

    @Override
    public void a(j0.b_2 snapshot) {
        // Same percentage as the dialog path. 30 of 120 gives 25.
        NotificationHelper.showUploadProgress(recordingCallback.starter.waiter.context, (int) (100.0 * snapshot.b() / snapshot.c()));
    }
}
