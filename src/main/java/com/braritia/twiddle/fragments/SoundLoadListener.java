package com.braritia.twiddle.fragments;

import android.media.AudioManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.PlaybackState;
import com.braritia.twiddle.views.WaveformSlider;

/**
 * Completes a slot once its WaveformSlider has loaded a sound. It then attaches the range
 * listeners that keep the PlaybackState in step with the slider.
 */
class SoundLoadListener extends DataCallback<Boolean> {
    final SoundsEditFragment fragment;
    final PlaybackState state;
    final WaveformSlider slider;
    final int start;
    final int position;

    SoundLoadListener(SoundsEditFragment fragment, PlaybackState state, WaveformSlider slider, int start, int position) {
        this.fragment = fragment;
        this.state = state;
        this.slider = slider;
        this.start = start;
        this.position = position;
    }

    @Override
    public void onDataAvailable(Boolean data) {
        final PlaybackState finalState = state;
        final WaveformSlider finalSlider = slider;
        finalState.sound = finalSlider.getPlayer();

        // A load is kept only if it succeeded and reports a positive duration.
        if (data && finalState.sound.getDuration() > 0) {
            finalState.prepared = true;

            // total caps the selectable length at 15000.
            finalState.total = Math.min(finalState.sound.getDuration(), 15000);
            // The initial range ends where the shorter of sound and video ends. Example: sound
            // 20000, video 10000 and start 3000 give min(17000, 7000) = 7000.
            finalState.total_selected = Math.min(finalState.sound.getDuration() - finalState.start, fragment.duration - finalState.start);

            finalSlider.getPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
            finalSlider.getPlayer().setVolume(0.5f, 0.5f);

            try {
                finalState.prepared = true;
                // Listeners are detached while the initial range is set, so no callback raised by
                // setStart or setEnd is handled.
                finalSlider.setOnStartRangeListener(null);
                finalSlider.setOnEndRangeListener(null);
                finalSlider.setOnMoveRangeListener(null);

                finalSlider.setStart(start);
                finalSlider.setEnd(start + (int) (finalState.total_selected));

                finalSlider.setOnStartRangeListener(new StartRangeListener(this));
                finalSlider.setOnEndRangeListener(new EndRangeListener(this));
                finalSlider.setOnMoveRangeListener(new MoveRangeListener(this));
                // The sound joins selectedSounds only at this point.
                fragment.selectedSounds.add(finalState);

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                Toast.makeText(fragment.getContext(), R.string.try_again, Toast.LENGTH_LONG).show();
                finalSlider.remove();
            }
        } else {
            fragment.removeSound(position);
        }
        fragment.addNextCue();
    }
}
