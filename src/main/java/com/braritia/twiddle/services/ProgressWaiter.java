package com.braritia.twiddle.services;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.braritia.twiddle.dialogs.TwiddleProgressDialog;
import com.braritia.twiddle.media.VideoProcessor;

/**
 * Blocks until the audio mix has ended, then hands off to RecordingStarter on the handler's thread.
 */
final class ProgressWaiter implements Runnable {
    final Handler handler;
    final TwiddleProgressDialog dialog;
    final Activity activity;
    final Uri uri;
    final Bundle bundle;

    ProgressWaiter(Handler handler, TwiddleProgressDialog dialog, Activity activity, Uri uri, Bundle bundle) {
        this.handler = handler;
        this.dialog = dialog;
        this.activity = activity;
        this.uri = uri;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // wait() must hold the monitor of the same object, so both get() calls must return the
        // same lock. A mix that ended before this thread got here has set a flag, so it is not
        // waited for.
        synchronized (VideoProcessor.mixLock.get()) {
            try {
                while (!VideoProcessor.audioMixDone.get() && !VideoProcessor.audioMixFailed.get())
                    VideoProcessor.mixLock.get().wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Also runs after an interrupt.
        handler.post(new RecordingStarter(this));
    }
}
