/*
 * Handles the whole range of a sound's waveform slider being shifted. It pauses the host video,
 * records the slider's start and span in the shared PlaybackState, and seeks the progress bar and
 * video to the new start.
 */
package com.braritia.twiddle.fragments;

import com.google.android.exoplayer2.Player;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.backend.DataCallback;

class MoveRangeListener extends DataCallback<Integer[]> {

    final SoundLoadListener loadListener;

    MoveRangeListener(SoundLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onDataAvailable(Integer[] data) {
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
        // The array argument is not read; start and span come from the slider itself, so a range
        // from 4000 to 9000 stores 5000.
        loadListener.state.total_selected = loadListener.slider.getEnd() - loadListener.slider.getStart();

        loadListener.fragment.progressBar.setProgress(loadListener.slider.getStart());
        if (player != null) {
            player.seekTo(loadListener.state.start < 400 ? 0L : loadListener.state.start);
        }
    }
}
