/*
 * Handles the FFmpeg result of the foreground export. It keeps the last path reported through
 * onProgress in file, for UploadResultCallback's share extra, and on success posts UploadStarter
 * to the waiter's handler.
 */
package com.braritia.twiddle.services;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import java.io.File;

class RecordingCallback extends ExecuteBinaryResponseHandler {
    final RecordingStarter starter;
    File file;

    RecordingCallback(RecordingStarter starter) {
        super();
        this.starter = starter;
    }

    @Override
    public void onSuccess(String message) {
        starter.waiter.handler.post(new UploadStarter(this));
    }

    @Override
    public void onProgress(String path) {
        file = new File(path);
    }
}
