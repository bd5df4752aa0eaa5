package com.braritia.twiddle.services;

import com.google.firebase.storage.h_2;
import com.google.firebase.storage.j0;

class UploadProgressListener implements h_2<j0.b_2> {
    final UploadStarter uploadStarter;

    UploadProgressListener(UploadStarter uploadStarter) {
        this.uploadStarter = uploadStarter;
    }

    @Override
    public void a(j0.b_2 snapshot) {
        // Percentage from snapshot.b() over snapshot.c(), so 50 and 200 give 25.
        uploadStarter.recordingCallback.starter.waiter.dialog.setProgress((int) (100.0 * snapshot.b() / snapshot.c()));
    }
}
