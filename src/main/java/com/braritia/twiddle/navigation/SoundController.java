package com.braritia.twiddle.navigation;

import java.io.File;

/**
 * Controls playback of a File; callers can check isPrepared before using it.
 */
public interface SoundController {
    void setSource(File file);

    void setLooping(boolean looping);

    String[] getPermissions();

    boolean isPrepared();

    void stop();
}
