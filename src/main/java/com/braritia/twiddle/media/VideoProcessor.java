/*
 * Runs the video pipeline as chained ffmpeg commands plus mp4parser concatenation, all inside the
 * app's files dir. processClips trims recorded clips and joins them into output_append.mp4.
 * processVideoAsync then compresses or speeds up that file into output_compressed.mp4, extracts or
 * synthesizes its sound and builds the blurred attribution ending. At the end it sets
 * processingDone and wakes every thread waiting on lock. AudioMixTask and AudioSegmentTask wait
 * for that before reading those files, and exportWithWatermark muxes the mixed sound and adds the
 * song credit. Static atomics, the tempFiles list and durationMs carry the shared state, and
 * runFfmpegQueue runs each command list strictly in order.
 */
package com.braritia.twiddle.media;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.crashlytics.android.Crashlytics;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.SerializablePlaybackState;
import com.braritia.twiddle.model.Sound;
import com.braritia.twiddle.model.MediaInfo;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.IoUtils;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoProcessor {

  /**
   * Bitrate for the music mp3 encodes and for the mixed final_sound.mp3.
   */
  private static final AtomicReference<String> audioBitrate = new AtomicReference<>("64k");
  /**
   * Thread of the latest processVideoAsync call. A new call interrupts it if it is still alive.
   */
  private static Thread processingThread;
  private static final AtomicBoolean keepAudio = new AtomicBoolean(false);
  /**
   * Expected length in ms of the processed video, set to duration / speed: 12000 at speed 1.5
   * gives 8000. Both watermark builders read it through getDurationMs.
   */
  private static final AtomicInteger durationMs = new AtomicInteger(0);
  /**
   * Files queued for removal by deleteTempFiles. The same file can be added more than once.
   */
  static final AtomicReference<ArrayList<File>> tempFiles = new AtomicReference<>(new ArrayList<File>());
  /**
   * Monitor for processingDone: finish() calls notifyAll on it, and the audio tasks wait on it.
   */
  static final AtomicReference<Object> lock = new AtomicReference<>(new Object());
  /**
   * AudioMixTask notifies it once a mix outcome is known, and audioMixDone and audioMixFailed
   * carry that outcome.
   */
  public static final AtomicReference<Object> mixLock = new AtomicReference<>(new Object());
  public static final AtomicReference<Boolean> audioMixDone = new AtomicReference<>(false);
  public static final AtomicReference<Boolean> audioMixFailed = new AtomicReference<>(false);
  /**
   * Reset when processVideoAsync starts and set by finish to the negation of its argument.
   * AudioMixTask reads it before mixing.
   */
  static final AtomicBoolean encodeFailed = new AtomicBoolean(false);
  // Nothing is pending until processVideoAsync starts (the sound cropper trims with none running).
  static final AtomicBoolean processingDone = new AtomicBoolean(true);
  /**
   * Last song credit found by addWatermarkText.
   */
  private static Sound currentSong;

  /**
   * Repeated entries do no harm because each delete is guarded by an existence check.
   */
  public static void deleteTempFiles() {
    for (File temp : tempFiles.get()) {
      if (temp.exists()) {
        temp.delete();
      }
    }
    tempFiles.get().clear();
  }

  /**
   * Polls up to six times, 100 ms apart, through waitForFfmpeg.
   */
  public static boolean isFfmpegReady(Context context) {
    return waitForFfmpeg(context, 0);
  }


  /**
   * Width becomes min(720, iw) rounded down to an even number, and -2 keeps the aspect ratio with
   * an even height: 1080 gives 720 and 641 gives 640. Audio is copied and the output runs at 22
   * fps. The preset is veryfast on arm64-v8a and ultrafast elsewhere.
   */
  private static String buildCompressCommand(Context context, String videoPath) {
    return String.format("-y -i \"%s\" -vf scale=floor'(min(720,iw)/2)'*2:-2 -c:v libx264 -r 22 -preset " + (Build.CPU_ABI.equals("arm64-v8a") ? "veryfast" : "ultrafast") + " -crf 23 -pix_fmt yuv420p -max_muxing_queue_size 4096 -profile:v main -level 3.1 -tune zerolatency -movflags +faststart -acodec copy -threads 0 \"%s\""
            , videoPath
            , AppUtils.getFilesDirPath(context, "output_compressed.mp4"));
  }

  /**
   * durations supplies each file's -t length in seconds. Clips of 3 s or more get a
   * 0.5 s fade-in and, through reverse-fade-reverse, a 0.5 s fade-out, and are encoded to mp3 at
   * audioBitrate. Shorter clips get no codec options, so ffmpeg picks the encoder from the .mp3
   * extension.
   */
  static void buildMp3Commands(ArrayList<File> files, ArrayList<Float> durations, Queue<String> commands) {
    for (int i = 0; i < files.size(); i++) {
      // Each output is the input path plus ".mp3", which is the name buildAudioMixCommand reads
      // back. durations needs one entry per file. A 2.5 s clip gets no fade, and a 3 s clip gets
      // both fades.
      commands.add("-y -t " + AppUtils.formatDurationFloat(durations.get(i)) + " -i \"" + files.get(i) + "\"" + ((durations.get(i) >= 3f ? " -filter_complex afade=d=0.5,areverse,afade=d=0.5,areverse -threads 0 -c:a libmp3lame -b:a " + audioBitrate.get() + " " : " ")) + "\"" + files.get(i) + ".mp3\"");
    }
  }

  /**
   * setpts scales video timestamps by 1 / speedMultiplier, so a speed of 2 halves the length. With
   * no known rate (-1), atempo changes the tempo at the same pitch. Otherwise asetrate relabels
   * the rate, so 44100 at 1.5 becomes 66150.0 and the pitch rises with the speed. Reads
   * output_append.mp4 and writes output_compressed.mp4.
   */
  private static String buildSpeedCommand(Context context, float speedMultiplier, int sampleRate) {
    return "-y -i \"" + AppUtils.getFilesDirPath(context, "output_append.mp4") + "\" -c:v libx264 -r 22 -preset " + (Build.CPU_ABI.equals("arm64-v8a") ? "veryfast" : "ultrafast") + " -crf 23 -pix_fmt yuv420p -max_muxing_queue_size 4096 -profile:v main -level 3.1 -tune zerolatency -movflags +faststart -filter_complex [0:v]scale=floor'(min(720,iw)/2)'*2:-2,setpts=" + 1f / speedMultiplier + "*PTS[v];[0:a]" + (sampleRate == -1 ? "atempo=" + speedMultiplier : "asetrate=" + speedMultiplier * sampleRate) + "[a] -map [v] -map [a] -tune zerolatency -movflags +faststart -threads 0 \""
            + AppUtils.getFilesDirPath(context, "output_compressed.mp4") + "\"";
  }

  /**
   * Copies an asset into the files dir under the same name. Returns true only if the whole copy
   * completed; errors while closing are ignored.
   */
  private static boolean copyAssetToFile(Context context, String assetName) {
    AssetManager assetManager = context.getAssets();
    InputStream in = null;
    OutputStream out = null;
    String filename = AppUtils.getFilesDirPath(context, assetName);
    try {
      in = assetManager.open(assetName);
      out = new FileOutputStream(new File(filename));
      IoUtils.copy(in, out);
      return true;
    } catch (IOException e) {
      Log.e("tag", "Failed to copy asset file: " + filename, e);
    } finally {
      //noinspection TryFinallyCanBeTryWithResources
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException ignored) {

      }
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException ignored) {

      }
    }
    return false;
  }

  /**
   * Replaces thumbnail.jpg with a JPEG at quality 70, taken from output_append.mp4. Failures are
   * only logged and can leave an empty or missing file.
   */
  private static void createThumbnail(Context context) {

    File file = new File(AppUtils.getFilesDirPath(context, "thumbnail.jpg"));
    if (file.exists()) {
      file.delete();
    }
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(file);
    } catch (Exception e) {
      Crashlytics.logException(e);
      e.printStackTrace();
    }
    Bitmap bmp;
    if (out != null) {
      try {
        bmp = ThumbnailUtils.createVideoThumbnail(AppUtils.getFilesDirPath(context, "output_append.mp4"), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
      } catch (Exception e) {
        Crashlytics.logException(e);
        e.printStackTrace();
      }
    }

    if (out != null) {
      try {
        out.close();
      } catch (Exception e) {
        e.printStackTrace();
        Crashlytics.logException(e);
      }
    }
  }

  public static void stopFfmpeg(Context context) {
    FFmpeg.getInstance(context).killRunningProcesses();
  }

  /**
   * Each clip gets an encode command into a new UUID-named mp4. If no clip is trimmed, the
   * commands never run and the source files are joined directly. If any clip is trimmed, every
   * command runs, untrimmed ones included, and the outputs are joined in clip order. Either way
   * the result is output_append.mp4.
   */
  public static void processClips(final Context context, ArrayList<MediaInfo> videoClips, final ExecuteBinaryResponseHandler callback) {
    final List<String> commands = new ArrayList<>();

    final List<File> files = new ArrayList<>();
    boolean hasCustomClips = false;
    final List<File> outputFiles = new ArrayList<>();

    for (MediaInfo media : videoClips) {
      //encode as video cut
      String destPath = AppUtils.getFilesDirPath(context, UUID.randomUUID().toString() + ".mp4");
      File dest = new File(destPath);
      // buildClipCommand reads start and end in ms. This passes clips
      // that start within 200 of zero and end no more than 200 below duration.
      if ((media.start <= 200.0) && media.end >= media.duration - 200) {
        commands.add(buildClipCommand(media, destPath, false));
        // The source itself is registered, so deleteTempFiles later removes the original
        // recording.
        tempFiles.get().add(media.file);
        files.add(media.file);
        outputFiles.add(dest);
      } else {
        commands.add(buildClipCommand(media, destPath, true));
        tempFiles.get().add(dest);
        hasCustomClips = true;
        outputFiles.add(dest);
      }
    }
    if (!hasCustomClips) {
      if (VideoProcessor.concatVideos(context, files)) {
        callback.onSuccess("Mixed");
      } else {
        callback.onFailure("Failed");
      }
    } else {
      if (commands.size() > 0) {
        CommandRunner.runCommands(context, new ArrayList<>(commands), new DataCallback<Boolean>() {
          @Override
          public void onDataAvailable(Boolean data) {
            if (data) {
              if (VideoProcessor.concatVideos(context, outputFiles)) {
                callback.onSuccess("Mixed");
              } else {
                callback.onFailure("There was an error processing one of the recorded videos");
              }
            } else {
              callback.onFailure("There was an error processing one of the recorded videos");
            }
          }
        });
      }
    }
  }


  /**
   * Variation 0 reads the named video sound, 1 reads video_sound.m4a, 2 leaves the video sound
   * out, and any other value returns an empty string. When included, the video sound is input 0,
   * labelled [a0], at videoVolume / 100 (80 gives 0.8), and music file i is input i + 1. Two files
   * with delays [0, 1500], volumes [1.0, 0.5] and variation 0 give
   * [0:a]volume=0.8[a0];[1:a]volume=1.0[a1];[2:a]adelay=1500|1500,volume=0.5[a2];[a0][a1][a2]amix=inputs=3[out].
   */
  static String buildAudioMixCommand(Context context, String video, ArrayList<File> files, ArrayList<Integer> delays, ArrayList<Float> volumes, int videoVolume, int variation) {


    StringBuilder command = new StringBuilder();
    boolean includeVideoTrack = true;

    // Index of the first music input: 1 when the video sound takes input 0.
    int startIndex = 0;
    switch (variation) {
      case 0:
        command.append("-y -i \"" + AppUtils.getFilesDirPath(context, video) + "\" ");
        break;
      case 1:
        command.append("-y -i \"" + AppUtils.getFilesDirPath(context, "video_sound.m4a") + "\" ");
        break;
      case 2:
        command.append("-y ");
        includeVideoTrack = false;
        break;
      default:
        return "";
    }

    //0 normal
    //1 convert video then mix
    //2 not mixing with video
    StringBuilder streams = new StringBuilder();

    if (includeVideoTrack) {
      streams.append("[a0]");
      startIndex++;
    }

    int index;
    // The inputs are the ".mp3" companions written by buildMp3Commands, in list order.
    for (index = 0; index < files.size(); index++) {
      command.append("-i \"");
      command.append(files.get(index));
      command.append(".mp3\" ");
      tempFiles.get().add(files.get(index));
    }
    boolean activeDelays = false;
    // delays is read per file only when some delay is positive, and then needs one entry per file.
    // volumes always needs one entry per file.
    for (int z = 0; z < delays.size(); z++) {
      if (delays.get(z) > 0) {
        activeDelays = true;
        break;
      }
    }
    command.append("-filter_complex ");

    if (includeVideoTrack) {
      command.append("[0:a]volume=" + ((videoVolume / 100.0f)) + "[a0];");
    }

    for (int i = 0; i < files.size(); i++) {
      streams.append("[a");
      streams.append(i + startIndex);
      streams.append("]");
      command.append("[");
      command.append(i + startIndex);
      // adelay takes milliseconds per channel, so the value is given twice to delay both channels
      // of a stereo source.
      command.append(":a]" + ((activeDelays && delays.get(i) > 0) ? "adelay=" + delays.get(i) + "|" + delays.get(i) + "," : "") + "volume=");
      command.append((volumes.get(i)) * 1f);
      command.append("[a");
      command.append(i + startIndex);


      tempFiles.get().add(files.get(i));
      command.append("];");
    }

    command.append(streams);


    // One amix input per labelled stream: the file count, plus one when the video sound is
    // included.
    command.append("amix=inputs=");
    command.append(files.size() + startIndex);
    command.append("[out] -map [out] -c:a libmp3lame -b:a " + audioBitrate.get() + " -threads 0 \"" + AppUtils.getFilesDirPath(context, "final_sound.mp3") + "\"");
    return command.toString();
  }

  /**
   * Runs one trimmed encode and reports the ffmpeg outcome only as true or false through
   * onDataAvailable.
   */
  public static void encodeClip(final Context context, MediaInfo media, File destination, final DataCallback<Boolean> callback) {
    String command = buildClipCommand(media, destination.getAbsolutePath(), true);
    Queue<String> commands = new ArrayDeque<>(Collections.singleton(command));
    runFfmpegQueue(context, commands, new ExecuteBinaryResponseHandler() {
      @Override
      public void onSuccess(String message) {
        callback.onDataAvailable(true);
      }

      @Override
      public void onFailure(String message) {
        callback.onDataAvailable(false);
      }

    });
  }

  /**
   * Times are in ms: start 1500 and end 4000 give -ss 1.5 -t 2.5. Without encode, the
   * whole file is re-encoded with only preset and thread options.
   */
  private static String buildClipCommand(MediaInfo media, String destination, boolean encode) {
    // -ss sits after -i, so ffmpeg decodes up to the start time instead of seeking in the input.
    String encodePortion = encode ? " -ss " + ((float) (media.start) / 1000f) + " -strict -2 "
            + "-t " + (((float) (media.end - media.start) / 1000f)) : "";
    return "-y -i " + media.file.getAbsolutePath() + encodePortion + " -preset veryfast -threads 0 "
            + destination;
  }


  /**
   * Joins the files end to end into output_append.mp4, and a single file is only copied. Otherwise
   * each existing file is parsed, and its audio (soun) and video (vide) tracks are appended in
   * list order into one track per kind, then written as a new mp4. Files that fail to parse are
   * logged and skipped, and any other exception returns false.
   */
  public static boolean concatVideos(Context context, List<File> files) {
    //CONCATENATE FILES
    try {

      if (files.size() == 1) {
        return AppUtils.copyFile(files.get(0), new File(AppUtils.getFilesDirPath(context, "output_append.mp4")));
      }
      List<Movie> movies = new LinkedList<>();
      for (int i = 0; i < files.size(); i++) {
        if (files.get(i).exists()) {
          try {
            Movie currentMovie = MovieCreator.build(files.get(i).getAbsolutePath());
            tempFiles.get().add(new File(AppUtils.getFilesDirPath(context, "video" + (i + 1) + ".mp4")));
            movies.add(currentMovie);
          } catch (Exception e) {
            Crashlytics.logException(e);
          }
        }
      }
      List<Track> videoTracks = new LinkedList<>();
      List<Track> audioTracks = new LinkedList<>();

      for (Movie m : movies) {
        for (Track t : m.getTracks()) {
          if (t == null) {
            continue;
          }
          if (t.getHandler().equals("soun")) {
            audioTracks.add(t);
          }
          if (t.getHandler().equals("vide")) {
            videoTracks.add(t);
          }
        }
      }

      Movie result = new Movie();
      // A kind with no tracks is left out rather than added as an empty AppendTrack.
      if (audioTracks.size() > 0) {
        result.addTrack(new AppendTrack(audioTracks.toArray(new Track[0])));
      }
      if (videoTracks.size() > 0) {
        result.addTrack(new AppendTrack(videoTracks.toArray(new Track[0])));
      }


      Container out = new DefaultMp4Builder().build(result);
      String outputPath = AppUtils.getFilesDirPath(context, "output_append.mp4");
      FileOutputStream fos = new FileOutputStream(new File(outputPath));
      out.writeContainer(fos.getChannel());
      fos.close();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }
    return false;
  }

  /**
   * Builds the attribution ending from durationMs. With no known duration it only copies the
   * video, without audio, into output_watermark.mp4. Otherwise the video is scaled to 720 wide.
   * Over its last 2 s, five boxblur steps of 0.4 s each raise luma_power through 0, 2, 4, 6 and 8,
   * while attribution_cloud.png fades in over 0.5 s, centred. For 10000 ms the steps cover 8.0 to
   * 10.0, the fade starts at 8.0, and the output is trimmed to 10.0 s with no audio.
   */
  private static void buildBlurWatermarkCommand(Context context, ArrayDeque<String> commands, String videoInput) {

    //create blur video
    long duration = getDurationMs(videoInput);
    if (duration <= 0) {
      commands.add("-y -i \"" + videoInput + "\" -c:v copy -an \"" + AppUtils.getFilesDirPath(context, "output_watermark.mp4") + "\"");
      return;
    }
    StringBuilder statements = new StringBuilder("-y -i \"" + videoInput + "\" -loop 1 -i \"" + AppUtils.getFilesDirPath(context,
            "attribution_cloud.png") + "\" -c:v libx264 -preset ultrafast -pix_fmt yuv420p -max_muxing_queue_size 4096 -profile:v main -level 3.1 -tune zerolatency -movflags +faststart -filter_complex \"[0:v]scale=720:trunc(ow/a/2)*2[bg];[bg]");

    float endSeconds = duration / 1000f;
    int scale = 5;
    int power = 2;
    for (int i = 0; i < scale; i++) {
      statements.append("boxblur")
              .append("=enable='between(t,").append(endSeconds - ((float) power - (float) i * (float) power / ((float) scale))).append(",").append(endSeconds - ((float) power - (float) (i + 1) * (float) power / ((float) scale))).append(")':luma_power=").append(i * power)
              .append(i == scale - 1 ? "[a0];" : ",");
    }

    // -loop 1 makes the still image an endless stream, so trim=duration bounds the length. Adding
    // and subtracting power leaves exactly endSeconds.
    statements.append("[1:v]fade=in:st=" + (endSeconds - (float) power) + ":d=" + 0.5f + "[ovrl];[a0][ovrl]overlay=x=(main_w/2-overlay_w/2):(main_h/2-overlay_h/2):shortest=0[final];[final]trim=duration=" + (endSeconds + (float) power - (float) power) + "\"");
    statements.append(" -an -threads 0 \"" + AppUtils.getFilesDirPath(context, "output_watermark.mp4") + "\"");

    commands.add(statements.toString());
  }


  /**
   * Recursive retry: waitCount 0 checks up to six times with a 100 ms sleep between checks,
   * blocking the caller for up to about 500 ms, then logs and returns false. An interrupt only
   * cuts one sleep short.
   */
  public static boolean waitForFfmpeg(Context context, int waitCount) {
    FFmpeg ffmpeg = FFmpeg.getInstance(context);
    if (!ffmpeg.isSupported()) {
      if (waitCount < 5) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        return waitForFfmpeg(context, waitCount + 1);
      } else {
        Crashlytics.logException(new Exception("FFMPEG IS NOT SUPPORTED FOR THIS DEVICE AND MUST BE EXCLUDED FROM THE LIST OF SUPPORTED DEVICES"));
        return false;
      }
    }
    return true;

  }


  /**
   * first becomes the task's copyAudio flag, cloudPath its prefix and fileName its suffix. Each
   * call starts a new thread, which waits for processingDone before cutting.
   */
  public static void startAudioSegment(final Context context, final File src, final String cloudPath, final String fileName, final float start, final float end, final DataCallback<File> callback, Boolean first) {

    Runnable audioSegmentTask = new AudioSegmentTask(context, cloudPath, fileName, first, start, end, src, callback);

    Thread thread = new Thread(audioSegmentTask);
    thread.start();

  }

  /**
   * Burns the selected songs' credits into output_watermark_final.mp4 and writes
   * output_watermark_text.mp4. When the text cannot be added (the font copy fails, no song is
   * selected, or ffmpeg fails), the copy runnable publishes the unchanged video under that name,
   * and the callback's result then depends only on that copy.
   */
  public static void addWatermarkText(final Context context, final SerializablePlaybackState[] states, final ExecuteBinaryResponseHandler callback) {

    final Runnable copy = new Runnable() {
      @Override
      public void run() {
        if (AppUtils.copyFile(new File(AppUtils.getFilesDirPath(context, "output_watermark_final.mp4")), new File(AppUtils.getFilesDirPath(context, "output_watermark_text.mp4")))) {
          callback.onSuccess("");
        } else {
          callback.onFailure("Failed to copy file");
        }
      }
    };

    final File fontFile = new File(context.getFilesDir(), "ffmpeg_font.ttf");
    boolean copied = false;
    // Up to three attempts to write the bundled font to ffmpeg_font.ttf; the first success ends
    // the loop.
    for (int i = 0; i < 3; i++) {
      try {
        InputStream open = context.getAssets().open("fonts/AvenirLTStd-Medium.otf");
        AppUtils.writeStreamToFile(open, fontFile);
        copied = true;
        break;
      } catch (IOException e) {
        Crashlytics.logException(e);
        e.printStackTrace();
      }
    }
    if (!copied) {
      copy.run();
      Crashlytics.logException(new Exception("Need to investigate: Could not copy font file so no attribution was added"));
      return;
    }
    String fontFilePath = fontFile.getAbsolutePath();

    StringBuilder finalText = new StringBuilder();
    int maxStringLength = 0;
    for (SerializablePlaybackState state : states) {

      if (state != null && state.selected_sound != null && state.selected_sound.isSong) {
        currentSong = state.selected_sound;

        String text = currentSong.name + (TextUtils.isEmpty(currentSong.owner) ? "" : " - " + state.selected_sound.owner);
        // A credit over 45 characters gets one break: the first space at index 44 or later, but
        // not in the last character, becomes " · ", which runFfmpegQueue turns into a newline.
        if (text.length() > 45) {
          for (int c = 44; c < text.length() - 1; c++) {
            if (text.charAt(c) == ' ') {
              text = text.substring(0, c) + " · " + text.substring(c + 1);
              break;
            }
          }
        }
        // Each credit is framed as "·" + text + " · ", and those separators also become newlines,
        // so several songs stack on separate lines.
        finalText.append("·");
        finalText.append(text);
        finalText.append(" · ");
        maxStringLength = Math.max(maxStringLength, text.length());
      }
    }
    if (TextUtils.isEmpty(finalText.toString())) {
      copy.run();
      return;
    } else {
      if (finalText.length() > 0) {
        // Cuts the last two characters of the final " · ", leaving one trailing space, so no
        // trailing newline is produced.
        finalText = new StringBuilder(finalText.substring(0, finalText.length() - 2));
      }
      long duration = getDurationMs(AppUtils.getFilesDirPath(context, "output_watermark_final.mp4"));
      String command;

      // 42 minus a fifth of the longest credit, clamped to 22..42: 30 characters give 36 and 101
      // give 22.
      int textSize = Math.min(42, Math.max(22, (int) (42 - maxStringLength / 5d)));
      // Without a known duration the credit stays for the whole video. It is drawn on a black
      // canvas scaled to the video, rotated a quarter turn and overlaid at x = 30 - overlay_w.
      if (duration <= 0) {
        String radians = String.valueOf(Math.PI / 2);
        command = "-y -i \"" + AppUtils.getFilesDirPath(context, "output_watermark_final.mp4") + "\" " +
                "-filter_complex \"color=black:1280x720[c];[c][0]scale2ref[ct][mv];" +
                "[ct]setsar=1,drawtext=fontfile='" + fontFilePath + "':text='" +
                finalText.toString().replace("\"", "").replace("'", "") + "':fontsize=" + (textSize) + ":fontcolor=#aaffffff,split[text][alpha];[text][alpha]alphamerge,rotate=" + radians + ":ow=rotw(" + radians + "):oh=roth(" + radians + "):c=black@0[txta];[mv][txta]overlay=x='30-overlay_w':y='main_h/2-overlay_h/2':shortest=1\" -preset ultrafast -threads 0 -acodec copy " + "\"" + AppUtils.getFilesDirPath(context, "output_watermark_text.mp4") + "\"";


      } else {

        // Otherwise the credit shows only in the last 1.5 s: 10000 ms gives between(t,8.5,10.0),
        // centred horizontally below the middle.
        float end = duration / 1000f;
        float start = end - 1.5f;

        // Double and single quotes are removed so they cannot end the quoted argument or the
        // drawtext value early.
        command = "-y -i \"" + AppUtils.getFilesDirPath(context, "output_watermark_final.mp4") + "\" " +
                "-filter_complex \"[v:0]drawtext=fontfile='" + fontFilePath + "':text='" +
                finalText.toString().replace("\"", "").replace("'", "") + "':fontsize=" + (textSize) + ":fontcolor=#aaffffff:shadowcolor=black:shadowx=1:shadowy=1:x=(w-text_w)/2:y=h-(h-text_h)/2 + 120:enable='between(t," + start + "," + end + ")'\" -preset ultrafast -threads 0 -acodec copy " + "\"" + AppUtils.getFilesDirPath(context, "output_watermark_text.mp4") + "\"";


      }
      Queue<String> commands = new ArrayDeque<>(Collections.singletonList(command));

      runFfmpegQueue(context, commands, new ExecuteBinaryResponseHandler() {
        @Override
        public void onSuccess(String message) {
          callback.onSuccess(message);
        }

        // A failed text pass still ends through the copy fallback, so the callback can report
        // success for a video without the credit.
        @Override
        public void onFailure(String message) {
          copy.run();
          Crashlytics.log(command);
          Crashlytics.logException(new Exception("Failed to add text"));
        }

        @Override
        public void onProgress(String message) {
        }
      });
    }
  }

  /**
   * Clears both mix flags before the task exists, then runs AudioMixTask on a new thread, passing
   * times as the clip durations.
   */
  public static void mixAudioAsync(Context context, ArrayList<File> files, ArrayList<Integer> delays, ArrayList<Float> volumes, int videoVolume, ExecuteBinaryResponseHandler callback, ArrayList<Float> times) {
    audioMixDone.set(false);
    audioMixFailed.set(false);
    Thread thread = new Thread(new AudioMixTask(files, times, context, callback, delays, volumes, videoVolume));
    thread.start();
  }

  /**
   * processingDone is cleared on the calling thread before the worker starts, so an audio task
   * started right after this call already waits.
   */
  public static void processVideoAsync(final Context context, final Boolean rememberAudio, final float speed, final int duration) {

    encodeFailed.set(false);
    processingDone.set(false);
    keepAudio.set(rememberAudio);
    durationMs.set((int) (duration / speed));
    if (processingThread != null && processingThread.isAlive()) {
      processingThread.interrupt();
    }
    processingThread = new Thread(new Runnable() {
      @Override
      public void run() {

        boolean foundAssets = copyAssetToFile(context, "watermark.png");
        // Attribution needs both images: attribution_cloud.png is copied only if watermark.png
        // was, and the blur command reads it.
        boolean useAttributionWatermark = foundAssets && copyAssetToFile(context, "attribution_cloud.png");

        ArrayDeque<String> commands = new ArrayDeque<>();
        boolean needsSoundTrack = false;

        String appendPath = AppUtils.getFilesDirPath(context, "output_append.mp4");
        String compressedPath = AppUtils.getFilesDirPath(context, "output_compressed.mp4");

        Movie movie = null;
        // If mp4parser cannot read output_append.mp4, sound extraction is still attempted because
        // the tracks are unknown.
        try {
          movie = MovieCreator.build(new File(appendPath).getAbsolutePath());
        } catch (Throwable e) {
          e.printStackTrace();
          Crashlytics.logException(e);
          needsSoundTrack = true;
        }

        MediaExtractor extractor = new MediaExtractor();
        try {
          extractor.setDataSource(appendPath);
        } catch (IOException e) {
          e.printStackTrace();
          Crashlytics.logException(e);
        }
        // Exactly one branch makes output_compressed.mp4. A speed change re-encodes video and
        // audio, rememberAudio re-encodes the video with the audio copied, and otherwise the
        // appended file is copied unchanged right away.
        if (speed != 1) {
          String speedCommand = null;
          int sampleRate = -1;
          // The last track that reports a sample rate wins. If none does, -1 remains and atempo is
          // used.
          for (int i = extractor.getTrackCount() - 1; i >= 0; i--) {
            if (extractor.getTrackFormat(i).containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
              sampleRate = extractor.getTrackFormat(i).getInteger(MediaFormat.KEY_SAMPLE_RATE);
              break;
            }
          }
          speedCommand = buildSpeedCommand(context, speed, sampleRate);
          commands.add(speedCommand);
        } else if (rememberAudio) {
          String command = buildCompressCommand(context, appendPath);
          commands.add(command);
        } else {

          try {
            AppUtils.copyFile(new File(appendPath), new File(compressedPath));
          } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
          }
        }
        // Length in seconds of the last video track: 90000 units at timescale 30000 give 3.0. It
        // sizes the silent track when there is no sound.
        double originalDuration = 0;
        if (movie != null) {
          for (Track track : movie.getTracks()) {
            if (track.getHandler().equals("vide")) {
              originalDuration = (double) track.getDuration() / track.getTrackMetaData().getTimescale();
            }
            if (track.getHandler().equals("soun")) {
              needsSoundTrack = true;
            }
          }
        }
        // Both sound files come from the compressed video, so they follow any speed change.
        // Without a sound track, silent 44.1 kHz stereo of originalDuration seconds is made
        // instead. With neither a sound track nor a video length, no sound file is made.
        if (needsSoundTrack) {
          commands.add("-y -i \"" + compressedPath + "\" -c:a libmp3lame \"" + AppUtils.getFilesDirPath(context, "video_sound.mp3") + "\"");
          commands.add("-y -i \"" + compressedPath + "\" -vn -c:a aac \"" + AppUtils.getFilesDirPath(context, "video_sound.m4a") + "\"");
        } else if (originalDuration > 0) {
          commands.add("-y -f lavfi -i anullsrc=channel_layout=stereo:sample_rate=44100 -t " + originalDuration + " -c:a libmp3lame \"" + AppUtils.getFilesDirPath(context, "video_sound.mp3") + "\"");
          commands.add("-y -f lavfi -i anullsrc=channel_layout=stereo:sample_rate=44100 -t " + originalDuration + " -c:a aac \"" + AppUtils.getFilesDirPath(context, "video_sound.m4a") + "\"");
        }
        if (useAttributionWatermark) {
          buildBlurWatermarkCommand(context, commands, compressedPath);
        }
        tempFiles.get().add(new File(AppUtils.getFilesDirPath(context, "output_normal_speed.mp4")));
        tempFiles.get().add(new File(AppUtils.getFilesDirPath(context, "output_changed_speed.mp4")));
        tempFiles.get().add(new File(AppUtils.getFilesDirPath(context, "video_sound.mp3")));
        final File intermediateVideo = new File(AppUtils.getFilesDirPath(context, "output_append.mp4"));
        tempFiles.get().add(intermediateVideo);
        final File finalVideo = new File(compressedPath);
        tempFiles.get().add(finalVideo);
        final File finalWatermark = new File(AppUtils.getFilesDirPath(context, "output_watermark.mp4"));
        tempFiles.get().add(finalWatermark);
        tempFiles.get().add(new File(AppUtils.getFilesDirPath(context, "thumbnail.jpg")));
        // Commands run in list order, so the speed or compress step writes output_compressed.mp4
        // before the sound and watermark steps read it. Both outcomes call finish(true), which
        // releases the waiting tasks with encodeFailed false.
        runFfmpegQueue(context, commands, new ExecuteBinaryResponseHandler() {

          @Override
          public void onSuccess(String message) {
            finish(true);
          }

          @Override
          public void onFailure(String message) {
            // The first failure skips every later command, and output_append.mp4 is then copied
            // over both the watermarked and the compressed video.
            super.onFailure(message);
            //fall back to plain copies of the appended video
            AppUtils.copyFile(intermediateVideo, finalWatermark);
            AppUtils.copyFile(intermediateVideo, new File(AppUtils.getFilesDirPath(context, "output_compressed.mp4")));
            finish(true);
          }

          @Override
          public void onProgress(String message) {
            super.onProgress(message);
            Crashlytics.log(message);

          }

          // Flags are set before the notify, so a thread that checks processingDone afterwards
          // does not wait. notifyAll wakes every waiting mix and sound segment.
          void finish(boolean noFail) {
            processingDone.set(true);
            encodeFailed.set(!noFail);
            if (noFail) {
              createThumbnail(context);
            }
            synchronized (lock.get()) {
              lock.get().notifyAll();
            }
          }
        });
      }
    });

    processingThread.start();
  }

  // Uses the expected duration stored by processVideoAsync; the file itself is not inspected.
  private static long getDurationMs(String filePath) {
    return durationMs.get();
  }

  /**
   * Reports the export path through onProgress before any work starts. It then copies the
   * watermarked video (with attribution) or the compressed video, together with final_sound.m4a,
   * into output_watermark_final.mp4 without re-encoding, and FinalExportCallback takes over.
   */
  public static void exportWithWatermark(final Context context, boolean showAttribution, SerializablePlaybackState[] states, final ExecuteBinaryResponseHandler callback) {
    String finalOutputPath = AppUtils.getTwiddlePath(AppUtils.createTimestamp() + ".mp4");
    callback.onProgress(finalOutputPath);
    //run final command
    String command = "-y -i \"" + AppUtils.getFilesDirPath(context, showAttribution ? "output_watermark.mp4" : "output_compressed.mp4") + "\" " +
            "-i \"" + AppUtils.getFilesDirPath(context, "final_sound.m4a") + "\" " +
            "-vcodec copy -acodec copy -threads 0 \"" + AppUtils.getFilesDirPath(context, "output_watermark_final.mp4") + "\"";
    Queue<String> commands = new ArrayDeque<>();
    commands.add(command);
    runFfmpegQueue(context, commands, new FinalExportCallback(callback, showAttribution, context, states, finalOutputPath));


  }

  /**
   * Takes one command off the queue per call. The ffmpeg callback's onSuccess recurses for the
   * next command, and onFailure stops the queue and forwards it. An empty or null queue calls
   * onSuccess("") at once.
   */
  public static void runFfmpegQueue(final Context context, final Queue<String> commands, final ExecuteBinaryResponseHandler callback) {

    if (commands == null || commands.size() == 0) {
      callback.onSuccess("");
      return;
    }
    FFmpeg ffmpeg = FFmpeg.getInstance(context);
    String command;
    try {

      command = commands.remove();
    } catch (Exception e) {
      callback.onSuccess("Video mixed");
      return;
    }
    try {
      List<String> matchList = new ArrayList<>();
      // Splits the command into arguments. A token is either a run of non-space characters that
      // does not start with a quote, or a double-quoted string up to the next quote. Quotes are
      // then stripped, so -i "a b.mp4" -c copy gives -i, a b.mp4, -c and copy.
      Pattern regex = Pattern.compile("([^\"]\\S*|\".+?\")\\s*");
      Matcher regexMatcher = regex.matcher(command);
      while (regexMatcher.find()) {
        // " · " inside a token becomes a newline; this is how addWatermarkText's credit separators
        // reach drawtext as line breaks.
        matchList.add(regexMatcher.group(1).replace("\"", "").replace(" \u00B7 ", "\n"));
      }

      ffmpeg.execute(matchList.toArray(new String[0]), new ExecuteBinaryResponseHandler() {


        @Override
        public void onSuccess(String message) {
          // The next command starts only after this one succeeds, so a queue never runs in
          // parallel, and callback hears one final success or the first failure.
          runFfmpegQueue(context, commands, callback);
        }

        @Override
        public void onFailure(String message) {
          super.onFailure(message);
          callback.onFailure(message);
        }

        @Override
        public void onProgress(String message) {
          super.onProgress(message);
          Crashlytics.log(message);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onStart() {
        }
      });
    } catch (Exception e) {
      // A command that cannot start is reported to callback as a failure.
      Crashlytics.logException(e);
      callback.onFailure(e.getMessage());
    }
  }

}
