package com.braritia.twiddle.navigation;

import com.braritia.twiddle.model.MediaInfo;

/**
 * Gets the chosen MediaInfo, or onDismissed when nothing is chosen.
 */
public interface SoundSelectionListener {
    void onSoundChosen(MediaInfo info);

    void onDismissed();
}
