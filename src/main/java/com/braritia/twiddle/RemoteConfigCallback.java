/*
 * A callback that ignores the value it receives and starts the remote-config fetch with the app's
 * application context.
 */
package com.braritia.twiddle;

import com.braritia.twiddle.backend.DataCallback;

class RemoteConfigCallback extends DataCallback<Boolean> {

    final TwiddleApp app;

    RemoteConfigCallback(TwiddleApp app) {
        this.app = app;
    }

    @Override
    public void onDataAvailable(Boolean done) {
        TwiddleApp.fetchRemoteConfig(app.getApplicationContext());
    }
}
