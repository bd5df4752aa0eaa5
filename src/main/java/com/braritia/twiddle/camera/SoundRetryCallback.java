/*
 * Handles the sound player's prepare result and drives the first recognition attempts.
 * onDataAvailable waits for at least 800 ms after startSoundAnalysis and, on true, starts
 * retryAnalysis(0). Each attempt takes a shot and passes it to the recognizer with an
 * AnalysisCallback carrying the count, which calls back on error.
 */
package com.braritia.twiddle.camera;

import android.os.Handler;

import com.braritia.twiddle.backend.DataCallback;

class SoundRetryCallback extends DataCallback<Boolean> {
  final SoundStartCallback startCallback;

  SoundRetryCallback(SoundStartCallback startCallback) {
    this.startCallback = startCallback;
  }

  void retryAnalysis(final int count) {
    if (!startCallback.camera.isAIEnabled() || startCallback.camera.currentSound != startCallback.sound) return;

    // Counts 0 to 14 give 15 attempts, after which false is reported.
    if (count == 15){
      startCallback.callback.onDataAvailable(false);
      return;
    }

    startCallback.camera.takeShot(bitmap -> {
      if (startCallback.camera.aiProcessor == null) return;
      startCallback.camera.aiProcessor.recognize(bitmap, new AnalysisCallback(this, startCallback.sound, startCallback.callback, count));
    });
  }

  @Override
  public void onDataAvailable(Boolean result) {
    if (!startCallback.camera.isAIEnabled() || startCallback.camera.currentSound != startCallback.sound) return;
    Runnable delayedTask = () -> {
      if (result) retryAnalysis(0);
    };
    // Prepared after 300 ms, it still waits the full 800 ms, not the remaining 500.
    if (System.currentTimeMillis() - startCallback.startTime < 800)
      new Handler().postDelayed(delayedTask, 800);
    else delayedTask.run();
  }
}
