/*
 * Serializable pairing of a sound with an integer startAt value.
 */
package com.braritia.twiddle.model;

import java.io.Serializable;

public class SoundCue implements Serializable {
    public Sound sound;
    public int startAt;
}
