/*
 * Runs on the handler's thread once ProgressWaiter's wait ends. If the audio mix failed it only
 * dismisses the progress dialog. Otherwise it starts the watermark export with an empty
 * playback-state array and a RecordingCallback.
 */
package com.braritia.twiddle.services;

import com.braritia.twiddle.media.VideoProcessor;
import com.braritia.twiddle.model.SerializablePlaybackState;

class RecordingStarter implements Runnable {
    final ProgressWaiter waiter;

    RecordingStarter(final ProgressWaiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public void run() {
        if ( VideoProcessor.audioMixFailed.get() ) {
            waiter.dialog.dismiss();
        } else {
            VideoProcessor.exportWithWatermark(waiter.activity, true, new SerializablePlaybackState[0], new RecordingCallback(this));
        }
    }
}
