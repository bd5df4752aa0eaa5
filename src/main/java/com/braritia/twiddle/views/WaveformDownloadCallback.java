package com.braritia.twiddle.views;

import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.backend.DataCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Takes the downloaded sound's bytes as the slider's waveform, on the handler's thread. A failed
 * request or an error response reports false and shows the load error, as a player error does.
 */
class WaveformDownloadCallback implements Callback {
  final WaveformSlider slider;
  final Handler handler;
  final DataCallback<Boolean> callback;

  WaveformDownloadCallback(WaveformSlider slider, Handler handler, DataCallback<Boolean> callback) {
    this.slider = slider;
    this.handler = handler;
    this.callback = callback;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    e.printStackTrace();
    Crashlytics.logException(e);
    handler.post(this::showError);
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    if (!response.isSuccessful() || response.body() == null) {
      response.close();
      handler.post(this::showError);
      return;
    }

    final byte[] bytes = response.body().bytes();
    handler.post(() -> {
      slider.waveform.setWaveform(bytes);
      slider.showWaveform(callback);
    });
  }

  private void showError() {
    // Hidden first: the callback may load the next sound into this same slider.
    slider.showLoadError();
    if (callback != null) {
      callback.onDataAvailable(false);
    }
  }
}
