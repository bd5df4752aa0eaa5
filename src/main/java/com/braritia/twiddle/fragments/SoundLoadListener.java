/*
 * Finishes adding a sound once its slider reports whether loading worked. On success it records
 * the player and the selection length in the PlaybackState, sets the slider's initial range and
 * attaches the start, end and move listeners. Those listeners share this object's fragment, state
 * and slider. Otherwise it asks the fragment to drop the slot, and in either case it then asks the
 * fragment for the next queued cue.
 */
package com.braritia.twiddle.fragments;

import android.media.AudioManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.PlaybackState;
import com.braritia.twiddle.views.WaveformSlider;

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
        state.sound = slider.getPlayer();

        if (data && state.sound.getDuration() > 0) {
            state.prepared = true;

            // Clip length is capped at 15000, so a 20000 sound gets a total of 15000.
            state.total = Math.min(state.sound.getDuration(), 15000);
            // The selection runs from the start to whichever ends first, the sound or the video. A
            // sound of 10000, a video of 8000 and a start of 2000 give 6000.
            state.total_selected = Math.min(state.sound.getDuration() - state.start, fragment.duration - state.start);

            slider.getPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
            slider.getPlayer().setVolume(0.5f, 0.5f);

            try {
                state.prepared = true;
                // The range listeners are cleared first and reattached only after the initial
                // range is set, each tied to this load's state.
                slider.setOnStartRangeListener(null);
                slider.setOnEndRangeListener(null);
                slider.setOnMoveRangeListener(null);

                slider.setStart(start);
                slider.setEnd(start + state.total_selected);

                slider.setOnStartRangeListener(new StartRangeListener(this));
                slider.setOnEndRangeListener(new EndRangeListener(this));
                slider.setOnMoveRangeListener(new MoveRangeListener(this));
                fragment.selectedSounds.add(state);

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                Toast.makeText(fragment.getContext(), R.string.try_again, Toast.LENGTH_LONG).show();
                slider.remove();
            }
        } else {
            fragment.removeSound(position);
        }
        // Runs on success, on failure and after a caught exception alike, so one bad sound does
        // not stop a queued pack.
        fragment.addNextCue();
    }
}
