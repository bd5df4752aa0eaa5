package com.braritia.twiddle.services;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.braritia.twiddle.media.VideoProcessor;

/**
 * Blocks until the audio mix has ended, then hands off to BackgroundRecordingStarter on the
 * handler's thread.
 */
final class BackgroundWaiter implements Runnable {
    final Handler handler;
    final Context context;
    final Uri uri;
    final Bundle bundle;

    BackgroundWaiter(Handler handler, Context context, Uri uri, Bundle bundle) {
        this.handler = handler;
        this.context = context;
        this.uri = uri;
        this.bundle = bundle;

    }

    @Override
    public void run() {
        // wait() needs the monitor of the same object. The following step also runs after an
        // interrupt. A mix that ended before this thread got here has set a flag.
        synchronized (VideoProcessor.mixLock.get()) {
            try {
                while (!VideoProcessor.audioMixDone.get() && !VideoProcessor.audioMixFailed.get())
                    VideoProcessor.mixLock.get().wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        handler.post(new BackgroundRecordingStarter(this));
    }
}
