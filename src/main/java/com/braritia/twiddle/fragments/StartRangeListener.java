/*
 * Handles a new start value from a sound's waveform slider. It pauses the host video, stores the
 * start and the length up to the slider's end, seeks the bar and video there, and caps the length
 * by moving the end.
 */
package com.braritia.twiddle.fragments;

import com.google.android.exoplayer2.Player;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.backend.DataCallback;

class StartRangeListener extends DataCallback<Integer> {

    final SoundLoadListener loadListener;

    StartRangeListener(SoundLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onDataAvailable(Integer data) {
        if (loadListener.fragment.playbackHost == null) {
            return;
        }
        final Player player = loadListener.fragment.playbackHost.getPlayer();
        try {
            if (player.getPlayWhenReady()) {
                loadListener.fragment.playbackHost.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        loadListener.state.start = data;
        loadListener.state.total_selected = loadListener.slider.getEnd() - data;
        loadListener.fragment.progressBar.setProgress(data);
        // Starts under 400 seek to 0.
        player.seekTo(loadListener.state.start < 400 ? 0L : loadListener.state.start);
        // With a total of 15000, a start of 2000 and an end of 20000 give 18000, so the end moves
        // to 17000 and the length is set to 15000.
        if (loadListener.state.total_selected > loadListener.state.total) {
            loadListener.slider.setEnd(data + loadListener.state.total);
            loadListener.state.total_selected = loadListener.state.total;
        }
    }
}
