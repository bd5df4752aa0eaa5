package com.braritia.twiddle.navigation;

import java.io.File;

/**
 * The video editor as the share dialog uses it: the video's tags, whether the watermark was
 * removed, resuming playback and the saved video.
 */
public interface SoundController {
    void onVideoSaved(File video);

    void setWatermarkRemoved(boolean removed);

    String[] getVideoTags();

    boolean isWatermarkRemoved();

    void resumePlayback();
}
