package com.braritia.twiddle.services;

import h.a.a.c_2;

import java.io.File;

/**
 * Remembers the path given to c, then queues the upload step on the handler's thread.
 */
class RecordingCallback extends c_2 {
    final RecordingStarter starter;
    File file;

    RecordingCallback(RecordingStarter starter) {
        super();
        this.starter = starter;
    }

    @Override
    public void a(String message) {
        starter.waiter.handler.post(new UploadStarter(this));
    }

    @Override
    public void c(String path) {
        file = new File(path);
    }
}
