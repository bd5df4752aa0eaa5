package com.braritia.twiddle.navigation;

import com.braritia.twiddle.model.MediaInfo;

/**
 * Gets each recording removed from the list, or onAllRecordingsRemoved when the last one goes.
 */
public interface SoundSelectionListener {
    void onRecordingRemoved(MediaInfo recording);

    void onAllRecordingsRemoved();
}
