/*
 * Cuts random fixed-length clips from the given videos, re-encodes each one as a 480x848 portrait
 * clip without audio, then joins them into a single file with ffmpeg. buildStory first measures
 * each file and picks segments until about eight seconds are gathered. It then writes one encode
 * command per segment and passes them to VideoProcessor's queue; on success a concat command runs
 * through CommandRunner and the intermediate clips are deleted. queryVideos reads the media store
 * on a background thread and posts the list back through a Handler.
 */
package com.braritia.twiddle.media;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.RecentItem;
import com.braritia.twiddle.util.AppUtils;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

/**
 * Builds a story video from random segments of the given videos
 */
public class VideoStoryBuilder {

    public static void buildStory(final Context context, int intensity,
                                  @Nullable final DataCallback<Integer> progressCallback,
                                  final DataCallback<Boolean> doneCallback,
                                  File... files) {

        // Intensity 0 gives 500 ms segments, 1 gives 1500 ms, and 2 or any other value gives 2500
        // ms.
        float segmentTime;
        switch (intensity) {
            case 0:
                segmentTime = 0.5F;
                break;
            case 1:
                segmentTime = 1.5F;
                break;
            case 2:
            default:
                segmentTime = 2.5F;
                break;
        }

        List<Pair<File, Pair<Long, Long>>> segments = new ArrayList<>();
        Map<File, Long> durations = new HashMap<>();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        long totalMs = 0;
        int iteration = 0;

        // Each pass takes one segment from every file that is long enough. The total is checked
        // only between passes, so it can go past 8000 ms, and the iteration check stops after five
        // passes. With two long files and 1500 ms segments, each pass adds 3000 ms, so the loop
        // stops after the third pass at 9000 ms.
        while (totalMs < 8000) {
            for (File file : files) {
                long duration = 0;
                // Durations are cached, so each file's metadata is read only once.
                if (durations.containsKey(file)) {
                    duration = durations.get(file);
                } else {
                    try {
                        retriever.setDataSource(file.getAbsolutePath());
                        duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        durations.put(file, duration);
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                        doneCallback.onDataError("Some of the videos could not be used. " +
                                "Please try again with different videos.");
                        try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
                        return;
                    }
                }

                long diff = duration - (long)(segmentTime * 1000);
                // A file shorter than the segment adds nothing on this pass or on any later one.
                if (diff >= 0) {
                    Random random = new Random();
                    // For a 4000 ms video and 1500 ms segments, diff is 2500, so start falls in
                    // 0..2499 and end is start plus 1500.
                    long start = diff > 0 ? Math.abs(random.nextLong()) % diff : 0;
                    long end = start + (long)(segmentTime * 1000);

                    segments.add(new Pair<>(file, new Pair<>(start, end)));
                    totalMs += (long)(segmentTime * 1000);
                }
            }

            if (iteration > 3)
                break;
            iteration++;
        }

        // Stops with an error when less than two seconds was gathered; one long file with 500 ms
        // segments still reaches 2500 ms over five passes.
        if (totalMs < 2 * 1000) {
            doneCallback.onDataError("Durations were too small");
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
            return;
        }

        // With one or two files the segments keep their pass order, so with two files the clips
        // alternate between them.
        if (files.length > 2) {
            Collections.shuffle(segments);
        }

        List<String> commands = new ArrayList<>();
        final List<File> outputFiles = new ArrayList<>();

        int index = 0;
        for (Pair<File, Pair<Long, Long>> clip : segments) {
            retriever.setDataSource(clip.first.getAbsolutePath());

            // Taller than 9:16 gets cropped, otherwise padded
            boolean tall = false;
            try {
                int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

                // A 1080x1920 video has a ratio of exactly 16/9 and is padded, while 1080x2400 is
                // about 2.22 and is cropped. If the size cannot be read, the clip is padded.
                tall = ((double) height / width) > 16D/9D;
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }

            // index is raised before use, so clips are named from ai_story1.mp4 upward, and -y
            // overwrites them on each build.
            index++;
            String output = AppUtils.getFilesDirPath(context, "ai_story" + index + ".mp4");
            // outputFiles follows segment order, which sets the concat order later. Each command
            // seeks to the start in seconds, keeps the segment length with -t, fits the frame to
            // 480x848, re-encodes with H.264 at 22 fps and drops audio with -an.
            outputFiles.add(new File(output));

            //Build ffmpeg command for this clip
            commands.add("-y -ss " + clip.second.first / 1000f + " -i \"" + clip.first.getAbsolutePath() + "\" " +
                    "-strict -2 -t " + (clip.second.second - clip.second.first) / 1000f + " " +
                    (tall ? "-vf scale=480:-2,crop=480:848,setsar=1/1,setdar=9/16 " : "-vf scale=w=480:h=848:force_original_aspect_ratio=1,pad=480:848:(ow-iw)/2:(oh-ih)/2,setsar=1/1,setdar=9/16 ") +
                    "-r 22 -c:v libx264 -crf 22 -pix_fmt yuv420p -max_muxing_queue_size 4096 -profile:v main -level 3.1 -tune zerolatency " +
                    "-preset ultrafast -threads 0 " +
                    "-an " +
                    output);
        }

        try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }

        // The encode commands go to VideoProcessor as a queue; this handler's onSuccess runs the
        // join and its onFailure cleans up.
        VideoProcessor.runFfmpegQueue(context, new ArrayDeque<>(commands), new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String output) {
                super.onSuccess(output);

                // Progress 1 marks the end of the clip-encoding stage.
                if (progressCallback != null)
                    progressCallback.onDataAvailable(1);

                StringBuilder command = new StringBuilder();
                command.append("-y ");
                for (File file : outputFiles) {
                    command.append("-i \""+file.getAbsolutePath()+"\" ");
                }

                command.append("-filter_complex \"");
                for (int i = 0; i < outputFiles.size(); i++) {
                    command.append(String.format("[%d:v]",i));
                }

                // For three clips the filter reads [0:v][1:v][2:v]concat=n=3[v], joining the video
                // streams in list order.
                command.append(String.format("concat=n=%d[v]\" ", outputFiles.size()));
                command.append("-c:v libx264 -crf 22 -preset veryfast -map [v] -an -threads 0 ");
                command.append(AppUtils.getFilesDirPath(context, "output_append.mp4"));

                // The join runs through CommandRunner as a one-command batch, and its result is
                // passed on to doneCallback whether it succeeded or failed.
                CommandRunner.runCommands(context, Collections.singletonList(command.toString()), new DataCallback<Boolean>() {
                    @Override
                    public void onDataAvailable(Boolean result) {
                        //Post delayed so the ui is able to update
                        new Handler().postDelayed(() -> doneCallback.onDataAvailable(result), 1000L);
                        // The intermediate clips are deleted at once, while the joined
                        // output_append.mp4 is kept.
                        deleteOutputFiles();

                        //Force gc to drop unreferenced objects
                        System.gc();
                    }
                });
            }

            @Override
            public void onFailure(String output) {
                super.onFailure(output);

                // When a clip fails, the intermediate clips are removed before false is reported.
                deleteOutputFiles();

                doneCallback.onDataAvailable(false);
            }

            void deleteOutputFiles() {
                for (File file : outputFiles) {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
            }
        });
    }

    /**
     * Lists videos shorter than five minutes from external storage, newest first
     */
    public static void queryVideos(final Context context, final DataCallback<List<RecentItem>> callback) {
        // The Handler is bound to the calling thread's Looper, so both the result and the error
        // come back on that thread.
        final Handler handler = new Handler();
        new Thread(() -> {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = { MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media._ID};

            try {
                Cursor cursor = context.getContentResolver().query(uri, projection,
                        MediaStore.Video.Media.DURATION + " < ?", new String[]{"300000"},
                        MediaStore.Video.Media.DATE_ADDED + " DESC");

                ArrayList<RecentItem> videos = new ArrayList<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        RecentItem item = new RecentItem();
                        // Column indexes follow the projection, with 0 the file path and 2 the id;
                        // the duration column is used only by the filter.
                        item.url = cursor.getString(0);
                        item.id = cursor.getLong(2);

                        videos.add(item);
                    }
                    cursor.close();
                }

                handler.post(() -> callback.onDataAvailable(videos));
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                handler.post(() -> callback.onDataError(ex.getMessage()));
            }
        }).start();
    }
}
