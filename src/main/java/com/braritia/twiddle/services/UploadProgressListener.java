/*
 * The foreground counterpart of the background progress listeners. Instead of a notification, it
 * sets the percentage on ProgressWaiter's progress dialog, which it reaches through UploadStarter,
 * RecordingCallback and RecordingStarter.
 */
package com.braritia.twiddle.services;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageTask;

class UploadProgressListener implements OnProgressListener<StorageTask.TaskSnapshot> {
    final UploadStarter uploadStarter;

    UploadProgressListener(UploadStarter uploadStarter) {
        this.uploadStarter = uploadStarter;
    }

    @Override
    public void onProgress(StorageTask.TaskSnapshot snapshot) {
        // Percentage from getBytesTransferred() over getTotalByteCount(), so 50 and 200 give 25.
        uploadStarter.recordingCallback.starter.waiter.dialog.setProgress((int) (100.0 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount()));
    }
}
