/*
 * Handles the answer of the delete warning dialog: a true answer asks the VideoAdapter to remove
 * the video captured at construction, and false leaves the list as it is.
 */
package com.braritia.twiddle.adapters;

import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.MediaInfo;

class DeleteConfirmCallback extends DataCallback<Boolean> {
    final VideoAdapter adapter;
    final MediaInfo video;

    DeleteConfirmCallback(VideoAdapter adapter, MediaInfo video) {
        this.adapter = adapter;
        this.video = video;
    }

    @Override
    public void onDataAvailable(Boolean data) {
        if (data) adapter.removeVideo(video);
    }
}
