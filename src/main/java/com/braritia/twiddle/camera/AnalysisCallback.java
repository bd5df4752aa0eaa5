/*
 * Handles the result of one recognition attempt started by SoundRetryCallback.retryAnalysis. On
 * success it starts a Timer that calls processFrameForAI every 500 ms and reports true to the
 * caller of startSoundAnalysis. On error it waits 800 ms and asks the parent to retry with the
 * next count. Both paths do nothing once AI is disabled or another sound has become current.
 */
package com.braritia.twiddle.camera;

import android.os.Handler;

import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.ModelConfig;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

class AnalysisCallback extends DataCallback<Map<String, Float>> {
  final SoundRetryCallback parent;
  final ModelConfig sound;
  final DataCallback callback;
  final int retryCount;

  AnalysisCallback(SoundRetryCallback parent, ModelConfig sound, DataCallback callback, int retryCount) {
    this.parent = parent;
    this.sound = sound;
    this.callback = callback;
    this.retryCount = retryCount;
  }

  @Override
  public void onDataAvailable(Map<String, Float> data) {
    // currentSound is compared by reference, so a result belonging to a sound that
    // startSoundAnalysis has since replaced is dropped.
    if (!parent.startCallback.camera.isAIEnabled() || parent.startCallback.camera.currentSound != sound) return;
    parent.startCallback.camera.analysisTimer = new Timer();
    // Delay 0 and period 500: the first frame is processed at once, then every 500 ms on the
    // Timer's own thread.
    parent.startCallback.camera.analysisTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        parent.startCallback.camera.processFrameForAI();
      }
    }, 0, 500);

    callback.onDataAvailable(true);
  }

  @Override
  public void onDataError(String error) {
    if (!parent.startCallback.camera.isAIEnabled() || parent.startCallback.camera.currentSound != sound) return;
    // The Handler binds to the calling thread's looper; retryAnalysis stops once the count reaches
    // 15.
    new Handler().postDelayed(() -> {
      parent.retryAnalysis(retryCount + 1);
    }, 800);
  }
}
