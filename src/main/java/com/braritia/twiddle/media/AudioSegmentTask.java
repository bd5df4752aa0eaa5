/*
 * Cuts the span from startSec to endSec out of sourceFile into the audio path built from prefix
 * plus suffix. It first blocks on VideoProcessor.lock until processingDone is true, so no cut
 * starts while processVideoAsync is still running.
 */
package com.braritia.twiddle.media;

import android.content.Context;

import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.util.AppUtils;

import java.io.File;
import java.util.ArrayDeque;

final class AudioSegmentTask implements Runnable {
    final Context context;
    final String prefix;
    final String suffix;
    /**
     * True copies the audio stream as it is. False re-encodes it with -q:a 8, which is the form
     * AudioSegmentCallback falls back to.
     */
    final Boolean copyAudio;
    final float startSec;
    final float endSec;
    final File sourceFile;
    final DataCallback callback;

    AudioSegmentTask(Context context, String prefix, String suffix, Boolean copyAudio, float startSec, float endSec, File sourceFile, DataCallback callback) {
      this.context = context;
      this.prefix = prefix;
      this.suffix = suffix;
      this.copyAudio = copyAudio;
      this.startSec = startSec;
      this.endSec = endSec;
      this.sourceFile = sourceFile;
      this.callback = callback;
    }

    @Override
    public void run() {
      synchronized (VideoProcessor.lock.get()) {
        while (!VideoProcessor.processingDone.get()) {
          try {
            VideoProcessor.lock.get().wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
      String outputFile = AppUtils.getAudioPath(context, prefix) + suffix;
      ArrayDeque<String> command = new ArrayDeque<>();
      // -ss and -t come before -i, so ffmpeg seeks in the input, and -t is a length: startSec 2.0
      // and endSec 5.5 give a 3.5 s cut. -vn drops any video.
      command.add(copyAudio ? "-y -ss " + AppUtils.formatDurationFloat(startSec) + " -t " + AppUtils.formatDurationFloat((endSec - startSec)) + " -i \"" + sourceFile + "\" -vn -acodec copy \""
              + outputFile + "\""
              : "-y -ss " + AppUtils.formatDurationFloat(startSec) + " -t " + AppUtils.formatDurationFloat((endSec - startSec)) + " -i \"" + sourceFile + "\" -vn -q:a 8 -map a \""
              + outputFile + "\"");
      VideoProcessor.runFfmpegQueue(context, command, new AudioSegmentCallback(this, outputFile));
    }
  }
