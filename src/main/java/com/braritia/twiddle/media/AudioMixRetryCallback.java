/*
 * Watches one mix variation. A success goes straight to the outer mix handler. A failure asks the
 * owning AudioMixCallback to build a new instance for type + 1, so at most three mix attempts run,
 * one after another.
 */
package com.braritia.twiddle.media;

import com.crashlytics.android.Crashlytics;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

/**
 * Tries variations 0, 1 and 2 in turn. Only a failure of type 2 is reported, as onFailure("").
 */
class AudioMixRetryCallback extends ExecuteBinaryResponseHandler {
  final AudioMixCallback mixCallback;
  final int type;

  AudioMixRetryCallback(AudioMixCallback mixCallback, int type) {
    this.mixCallback = mixCallback;
    this.type = type;
  }

  @Override
  public void onSuccess(String message) {
    super.onSuccess(message);
    mixCallback.callback.onSuccess(message);
  }

  @Override
  public void onFailure(String message) {
    super.onFailure(message);
    if (type == 2) {
      Crashlytics.logException(new Exception("All audio mixing retries failed :( Check logs"));
      mixCallback.callback.onFailure("");
    } else {
      mixCallback.startMix(type + 1);
    }
  }
}
