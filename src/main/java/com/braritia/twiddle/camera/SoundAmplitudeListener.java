package com.braritia.twiddle.camera;

/**
 * Empty abstract class with no members to override.
 */
public abstract class SoundAmplitudeListener {
}
