/*
 * Listener for a sound download batch: progress, completion and failure.
 */
package com.braritia.twiddle.backend;

public abstract class SoundDownloadListener {
  public abstract void onProgress(int progress);
  public abstract void onDone();
  public abstract void onError(String error);
}
