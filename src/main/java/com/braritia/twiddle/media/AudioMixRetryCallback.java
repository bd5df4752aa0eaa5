package com.braritia.twiddle.media;

import com.crashlytics.android.Crashlytics;

import h.a.a.c_2;

/**
 * Tries variations 0, 1 and 2 in turn. Only a failure of type 2 is reported, as b("").
 */
class AudioMixRetryCallback extends c_2 {
  final AudioMixCallback mixCallback;
  final int type;

  AudioMixRetryCallback(AudioMixCallback mixCallback, int type) {
    this.mixCallback = mixCallback;
    this.type = type;
  }

  @Override
  public void a(String message) {
    super.a(message);
    mixCallback.callback.a(message);
  }

  @Override
  public void b(String message) {
    super.b(message);
    if (type == 2) {
      Crashlytics.logException(new Exception("All audio mixing retries failed :( Check logs"));
      mixCallback.callback.b("");
    } else {
      mixCallback.startMix(type + 1);
    }
  }
}
