/*
 * A Runnable that BackgroundWaiter posts to its handler once the audio mix has ended or failed. It
 * starts the watermark export with an empty playback-state array and a callback that holds this
 * starter.
 */
package com.braritia.twiddle.services;

import com.braritia.twiddle.media.VideoProcessor;
import com.braritia.twiddle.model.SerializablePlaybackState;

class BackgroundRecordingStarter implements Runnable {
    final BackgroundWaiter waiter;

    BackgroundRecordingStarter(final BackgroundWaiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public void run() {
        VideoProcessor.exportWithWatermark(waiter.context, true, new SerializablePlaybackState[0], new BackgroundRecordingCallback(this));
    }
}
