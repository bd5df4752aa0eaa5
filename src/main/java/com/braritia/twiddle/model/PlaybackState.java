/*
 * Mutable playback state for a sound: its MediaPlayer, readiness and playing flags, counters,
 * position and volume, which defaults to 0.5.
 */
package com.braritia.twiddle.model;

import android.media.MediaPlayer;

public class PlaybackState{
    public boolean prepared;
    public float sound_volume = 0.5F;
    public boolean playing;
    public Sound selected_sound;
    public int total,
            start,
            total_selected,
            position;
    public MediaPlayer sound;

}
