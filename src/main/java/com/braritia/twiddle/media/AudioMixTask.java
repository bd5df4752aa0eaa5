/*
 * Runs on its own thread to turn the compressed video and the chosen music files into final.mp4.
 * It first blocks on VideoProcessor.lock until processingDone, then queues one mp3 conversion per
 * music file. With no music it only encodes the video's own sound and copies output_compressed.mp4
 * to final.mp4. Otherwise the conversions run through CommandRunner, up to three mix variations
 * are tried, and the handler built in mixAudioTracks converts the mix to AAC and muxes it with the
 * compressed video. Each outcome records audioMixDone or audioMixFailed and notifies one thread
 * waiting on mixLock.
 */
package com.braritia.twiddle.media;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.util.AppUtils;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;

final class AudioMixTask implements Runnable {
    /**
     * Music files. For each one, buildMp3Commands writes a companion file named path + ".mp3", and
     * the mix command reads it.
     */
    final ArrayList files;
    /**
     * Per-file clip lengths in seconds, used as each conversion's -t value.
     */
    final ArrayList durations;
    final Context context;
    final ExecuteBinaryResponseHandler callback;
    final ArrayList delays;
    final ArrayList volumes;
    final int volumePercent;

    AudioMixTask(ArrayList files, ArrayList durations, Context context, ExecuteBinaryResponseHandler callback, ArrayList delays, ArrayList volumes, int volumePercent) {
      this.files = files;
      this.durations = durations;
      this.context = context;
      this.callback = callback;
      this.delays = delays;
      this.volumes = volumes;
      this.volumePercent = volumePercent;
    }

    /**
     * The mp3 conversions run first, and only a true result lets AudioMixCallback start mix
     * variation 0. output is added to tempFiles, so deleteTempFiles removes the compressed video
     * later.
     */
    private void mixAudioTracks(final Context context, final Queue<String> commands, final String output, final String video, final int type) {

      VideoProcessor.tempFiles.get().add(new File(output));
      ExecuteBinaryResponseHandler mixCallback = new ExecuteBinaryResponseHandler() {

        @Override
        public void onSuccess(String message) {
          super.onSuccess(message);
          // A fresh queue, because the AAC conversion must finish before the mux that reads
          // final_sound.m4a, and runFfmpegQueue keeps that order.
          Queue<String> commands = new ArrayDeque<>();

          commands.add("-y -i \"" + AppUtils.getFilesDirPath(context, "final_sound.mp3") + "\" -c:a aac -b:a 64k \"" + AppUtils.getFilesDirPath(context, "final_sound.m4a\""));
          // Takes the video stream from the compressed video and the audio stream from the new AAC
          // file, and copies both without re-encoding.
          commands.add("-y -i \"" + output + "\" -i \"" + AppUtils.getFilesDirPath(context, "final_sound.m4a") + "\" -c copy -map 0:v:0 -map 1:a:0 -strict experimental -threads 0 \""
                  + AppUtils.getFilesDirPath(context, "final.mp4") + "\"");
          VideoProcessor.runFfmpegQueue(context, commands, new ExecuteBinaryResponseHandler() {

            @Override
            public void onSuccess(String message) {
              // Set once final.mp4 is made, so a waiter that sees it does not start early.
              VideoProcessor.audioMixDone.set(true);
              VideoProcessor.audioMixFailed.set(false);


              synchronized (VideoProcessor.mixLock.get()) {
                VideoProcessor.mixLock.get().notify();
              }
              callback.onSuccess(message);

            }

            @Override
            public void onFailure(String message) {
              VideoProcessor.audioMixFailed.set(true);

              synchronized (VideoProcessor.mixLock.get()) {
                VideoProcessor.mixLock.get().notify();
              }
              callback.onFailure(message);
            }
          });

        }

        @Override
        public void onFailure(String message) {
          // Reached when the mp3 conversions fail or all three mix variations fail. Both flags are
          // set before the notify.
          VideoProcessor.audioMixDone.set(true);
          VideoProcessor.audioMixFailed.set(true);
          Crashlytics.log("Failure in audio mix");
          callback.onFailure(message);
          synchronized (VideoProcessor.mixLock.get()) {
            VideoProcessor.mixLock.get().notify();
          }
        }

        @Override
        public void onFinish() {
          VideoProcessor.audioMixDone.set(true);
          synchronized (VideoProcessor.mixLock.get()) {
            VideoProcessor.mixLock.get().notify();
          }
        }
      };
      CommandRunner.runCommands(context, new ArrayList<>(commands), new AudioMixCallback(this, context, video, mixCallback));
    }

    @Override
    public void run() {
      // Blocks until processVideoAsync has produced output_compressed.mp4 and the video_sound
      // files. The loop rechecks the flag after every wake-up, and an interrupt is only printed,
      // so the wait goes on.
      synchronized (VideoProcessor.lock.get()) {
        while (!VideoProcessor.processingDone.get()) {
          try {
            VideoProcessor.lock.get().wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }

      Queue<String> commands = new ArrayDeque<>();
      // A file name, not a path. buildAudioMixCommand resolves it in the files dir for variation
      // 0.
      String video = "video_sound.mp3";
      // Adds one mp3 conversion per music file, so nothing is queued for an empty list.
      VideoProcessor.buildMp3Commands(this.files, this.durations, commands);
      final String output = AppUtils.getFilesDirPath(context, "output_compressed.mp4");
      // Set by processVideoAsync's finish. The mix is abandoned and a waiter on mixLock is
      // released.
      if (VideoProcessor.encodeFailed.get()) {
        callback.onFailure("Video editing failed");
        VideoProcessor.audioMixFailed.set(true);
        synchronized (VideoProcessor.mixLock.get()) {
          VideoProcessor.mixLock.get().notify();
        }
        return;
      }
      File outFile = new File(output);
      // A missing or zero-length compressed video leaves nothing to mux the sound into.
      if (outFile.exists() && outFile.length() > 0) {
        // No music: commands is still empty, so the only queued step converts the video's own
        // sound to final_sound.m4a, and final.mp4 becomes a byte copy of the compressed video.
        if (files.size() == 0) {
          //just copy Final sound to file
          commands.add("-y -i \"" + AppUtils.getFilesDirPath(context, "video_sound.mp3") + "\" -c:a aac \"" + AppUtils.getFilesDirPath(context, "final_sound.m4a") + "\"");
          VideoProcessor.runFfmpegQueue(context, commands, new ExecuteBinaryResponseHandler() {

            @Override
            public void onSuccess(String message) {
              if (!AppUtils.copyFile(new File(output), new File(AppUtils.getFilesDirPath(context, "final.mp4")))) {
                callback.onFailure("Video editing failed");
                VideoProcessor.audioMixFailed.set(true);
              } else {
                VideoProcessor.audioMixDone.set(true);
              }

              synchronized (VideoProcessor.mixLock.get()) {
                VideoProcessor.mixLock.get().notify();
              }
              callback.onSuccess("");
            }

            @Override
            public void onFailure(String message) {
              super.onFailure(message);
              callback.onFailure("Video editing failed");
              VideoProcessor.audioMixFailed.set(true);
              synchronized (VideoProcessor.mixLock.get()) {
                VideoProcessor.mixLock.get().notify();
              }
            }

          });
          return;
        } else {
          // Intermediate files of the mix path, registered for deleteTempFiles.
          VideoProcessor.tempFiles.get().add(new File(AppUtils.getFilesDirPath(context, "final.m4a")));
          VideoProcessor.tempFiles.get().add(new File(AppUtils.getFilesDirPath(context, "final_sound.mp3")));
          VideoProcessor.tempFiles.get().add(new File(AppUtils.getFilesDirPath(context, "final_sound.m4a")));
          VideoProcessor.tempFiles.get().add(new File(AppUtils.getFilesDirPath(context, "output_append.mp4")));
          mixAudioTracks(context, commands, output, video, 0);
        }
      } else {
        callback.onFailure("Compressed file not found");
        VideoProcessor.audioMixFailed.set(true);
        synchronized (VideoProcessor.mixLock.get()) {
          VideoProcessor.mixLock.get().notify();
        }
      }

    }
  }
