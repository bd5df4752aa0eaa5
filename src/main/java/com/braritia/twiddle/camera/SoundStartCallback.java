/*
 * Runs when the recognizer created by startSoundAnalysis finishes loading, then prepares that
 * sound in a new player with a SoundRetryCallback. The load result is not checked, so preparation
 * starts on false too, and as onDataError keeps the empty base method a load error stops the
 * chain. It holds the start time and the caller's callback, which the retry callbacks read.
 */
package com.braritia.twiddle.camera;

import com.braritia.twiddle.ai.SoundPlayer;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.ModelConfig;

class SoundStartCallback extends DataCallback<Boolean>{
  final ModelConfig sound;
  final DataCallback callback;
  final long startTime;
  final TwiddleCameraViewCustom camera;

  SoundStartCallback(TwiddleCameraViewCustom camera, ModelConfig sound, DataCallback callback, long startTime) {
    this.camera = camera;
    this.sound = sound;
    this.callback = callback;
    this.startTime = startTime;
  }

  @Override
  public void onDataAvailable(Boolean result) {
    // A new player replaces any earlier one for this view, which is released first.
    if (camera.soundPlayer != null) camera.soundPlayer.release();
    camera.soundPlayer = new SoundPlayer(camera.getContext());
    camera.soundPlayer.prepareSound(camera.getContext(), sound.label, sound.soundUrl, new SoundRetryCallback(this));
  }
}
