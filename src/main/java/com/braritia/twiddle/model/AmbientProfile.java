/*
 * Serializable ambient profile read through Jackson: a name, an integer level and a list of sound
 * cues.
 */
package com.braritia.twiddle.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AmbientProfile implements Serializable {
    public String name;
    public int ambientLevel;
    public List<SoundCue> sounds;
}
