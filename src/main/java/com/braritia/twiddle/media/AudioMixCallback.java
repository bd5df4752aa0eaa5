/*
 * Gets the Boolean outcome of the per-file mp3 conversions and starts the mix. Each call to
 * startMix(type) queues the mix command for that variation, with a conversion of final_sound.mp3
 * to final_sound.m4a ahead of it for type 1. It hands the queue an AudioMixRetryCallback, which
 * moves on to the next type after a failure.
 */
package com.braritia.twiddle.media;

import android.content.Context;

import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.util.AppUtils;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import java.util.ArrayDeque;

class AudioMixCallback extends DataCallback<Boolean> {
  final AudioMixTask task;
  final Context context;
  final String video;
  final ExecuteBinaryResponseHandler callback;

  AudioMixCallback(AudioMixTask task, Context context, String video, ExecuteBinaryResponseHandler callback) {
    this.task = task;
    this.context = context;
    this.video = video;
    this.callback = callback;
  }

  void startMix(int type) {
    String mixCommand = VideoProcessor.buildAudioMixCommand(context, video, task.files, task.delays, task.volumes, task.volumePercent, type);
    ArrayDeque<String> thisCommand = new ArrayDeque<>();
    if (type == 1) {
      thisCommand.add("-y -i \"" + AppUtils.getFilesDirPath(context, "final_sound.mp3") + "\" -c:a aac \"" + AppUtils.getFilesDirPath(context, "final_sound.m4a") + "\"");
    }
    thisCommand.add(mixCommand);
    VideoProcessor.runFfmpegQueue(context, thisCommand, new AudioMixRetryCallback(this, type));
  }

  @Override
  public void onDataAvailable(Boolean data) {
    // A false outcome ends the chain here, and no mix variation is tried.
    if (!data) {
      callback.onFailure("Audio mix failed");
      return;
    }
    startMix(0);
  }
}
