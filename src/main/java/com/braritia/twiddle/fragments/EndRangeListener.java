/*
 * Handles a new end value from a sound's waveform slider, as registered by SoundLoadListener. It
 * pauses the host video, stores the selection in the shared PlaybackState, and moves the bar and
 * video to the selection's start.
 */
package com.braritia.twiddle.fragments;

import com.google.android.exoplayer2.Player;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.backend.DataCallback;

class EndRangeListener extends DataCallback<Integer> {

    final SoundLoadListener loadListener;

    EndRangeListener(SoundLoadListener loadListener) {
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
        loadListener.state.start = loadListener.slider.getStart();
        // The length runs from the slider's start to the new end, so an end of 9000 with a start
        // of 3000 gives 6000.
        loadListener.state.total_selected = data - loadListener.slider.getStart();

        loadListener.fragment.progressBar.setProgress(loadListener.slider.getStart());
        if (player != null) {
            // Starts under 400 seek to 0, so a start of 350 seeks to 0 and a start of 400 seeks to
            // 400.
            player.seekTo(loadListener.state.start < 400 ? 0L : loadListener.state.start);
        }
        // When the selection outgrows total, the start is pulled up instead of the end pulled
        // back. An end of 20000 with a total of 15000 puts the start at 5000.
        if (loadListener.state.total_selected > loadListener.state.total) {
            loadListener.slider.setStart(loadListener.slider.getEnd() - loadListener.state.total);
            loadListener.state.total_selected = loadListener.state.total;
        }
    }
}
