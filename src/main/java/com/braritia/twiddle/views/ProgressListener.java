package com.braritia.twiddle.views;

/**
 * Told the progress a touch on a progress bar has set.
 */
public interface ProgressListener {
    void onProgressChanged(int progress);
}
