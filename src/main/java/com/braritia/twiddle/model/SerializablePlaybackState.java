/*
 * Serializable snapshot of a PlaybackState. It leaves out the MediaPlayer and the prepared and
 * playing flags, and keeps the selected sound, counters, position and volume.
 */
package com.braritia.twiddle.model;

import java.io.Serializable;

public class SerializablePlaybackState implements Serializable {
    public Sound selected_sound;
    public int total, start, total_selected, position;
    /**
     * 0.5 is the same default volume that PlaybackState uses.
     */
    public float sound_volume = 0.5F;

    public SerializablePlaybackState() {
    }

    public SerializablePlaybackState(PlaybackState state) {
        this.selected_sound = state.selected_sound;
        this.start = state.start;
        this.total = state.total;
        this.total_selected = state.total_selected;
        this.position = state.position;
        this.sound_volume = state.sound_volume;
    }
}
