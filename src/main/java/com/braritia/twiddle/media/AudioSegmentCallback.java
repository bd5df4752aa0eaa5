/*
 * Handles the result of one audio segment cut. A success passes the new file to the task's
 * DataCallback. A failed stream-copy cut is retried once, on a new thread, as a re-encoding cut.
 * Only a failed re-encoding cut reaches onDataError.
 */
package com.braritia.twiddle.media;

import com.crashlytics.android.Crashlytics;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import java.io.File;

class AudioSegmentCallback extends ExecuteBinaryResponseHandler {
  final AudioSegmentTask task;
  final String outputFile;

  AudioSegmentCallback(AudioSegmentTask task, String outputFile) {
    this.task = task;
    this.outputFile = outputFile;
  }

  @Override
  public void onSuccess(String message) {
    super.onSuccess(message);
    task.callback.onDataAvailable(new File(outputFile));
  }

  @Override
  public void onFailure(String message) {
    if (task.copyAudio) {
      VideoProcessor.startAudioSegment(task.context, task.sourceFile, task.prefix, task.suffix, task.startSec, task.endSec, task.callback, false);
    } else {
      super.onFailure(message);
      Crashlytics.log(message);
      task.callback.onDataError(message);
    }
  }
}
