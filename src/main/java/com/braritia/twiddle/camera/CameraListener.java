package com.braritia.twiddle.camera;

import java.io.File;
import java.util.Map;

/**
 * Listener for camera events: analysis results, effect switches, a finished recording file, errors
 * and readiness, all abstract.
 */
public abstract class CameraListener {
  public abstract void onAnalysis(Map<String, Float> results);
  public abstract void onEffectChanged(String effect);
  public abstract void onRecorded(File file);
  public abstract void onError(String errorMessage);
  public abstract void onReady();
}
