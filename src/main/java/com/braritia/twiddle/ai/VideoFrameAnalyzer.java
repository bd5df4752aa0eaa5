/*
 * Turns a video file into image-recognition results using on-device Firebase labeling and object
 * detection. analyzeFrames takes one frame per whole second and collects a FrameAnalysis for each,
 * keyed by millisecond offset in time order. recognizeSampledFrames takes frameCount evenly spaced
 * frames and merges their labels into one map sorted by descending score. Both read frames through
 * a MediaMetadataRetriever, copy them, hand them to recognizeFrame, and call back once an
 * AtomicInteger has counted every frame, including frames that could not be read.
 */
package com.braritia.twiddle.ai;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.label.FirebaseVisionImageLabel;
import com.google.firebase.ml.vision.label.FirebaseVisionOnDeviceImageLabelerOptions;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.FrameAnalysis;
import com.braritia.twiddle.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoFrameAnalyzer {
    /**
     * Ten frames are sampled when the primary ABI is arm64-v8a, and six otherwise.
     */
    private int frameCount = Build.CPU_ABI.equals("arm64-v8a") ? 10 : 6;

    private void analyzeFrames(MediaMetadataRetriever retriever, DataCallback<Map<Integer, FrameAnalysis>> callback) {
        String timeString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Duration is in milliseconds. A missing duration counts as 0 and is reported below;
        // Integer.valueOf throws NumberFormatException on a non-numeric string.
        int duration = timeString == null ? 0 : Integer.valueOf(timeString);
        if (duration <= 0) {
            callback.onDataError("Failed to get duration");
            return;
        } else {
            // Example: 4500 ms gives 4 whole seconds, so frames are taken at 0, 1, 2 and 3 s; the
            // last partial second is not sampled.
            int totalSeconds = duration / 1000;
            AtomicInteger counter = new AtomicInteger(0);
            Map<Integer, FrameAnalysis> result = new TreeMap<>();
            // A TreeMap keeps the result ordered by millisecond key.
            Runnable complete = () -> callback.onDataAvailable(result);
            for (int i = 0; i < totalSeconds; i++) {
                // getFrameAtTime takes microseconds, so second i becomes i * 1,000,000; the long
                // cast keeps the product from overflowing int.
                long offset = (long) i * 1000 * 1000;
                Bitmap frame;
                try {
                    frame = retriever.getFrameAtTime(offset, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // A null frame makes copy throw, which the catch turns into a null frame as
                    // well; the copy is a mutable ARGB_8888 bitmap that the detectors work on.
                    frame = frame.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    frame = null;
                    e.printStackTrace();
                }

                if (frame == null) {
                    // Unreadable frames still count; otherwise the total would never be reached
                    // and the callback would not fire.
                    if (counter.incrementAndGet() == totalSeconds) {
                        complete.run();
                    }

                    continue;
                } else {
                    int second = i;
                    recognizeFrame(frame, new DataCallback<FrameAnalysis>() {
                        @Override
                        public void onDataAvailable(FrameAnalysis data) {
                            // Second 3 is stored under key 3000.
                            result.put(second * 1000, data);
                            if (counter.incrementAndGet() == totalSeconds) {
                                complete.run();
                            }
                        }
                    });
                }
            }

            // The retriever is released once every frame has been fetched; recognition runs on the
            // copied bitmaps.
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    public void extractFrames(MediaMetadataRetriever retriever, File file, DataCallback<Map<Integer, FrameAnalysis>> callback) {
        // A passed-in retriever is used as it is; otherwise one is opened on the file, and a
        // failure there is reported through onDataError.
        if (retriever == null) {
            retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
            } catch (Exception e) {
                Crashlytics.logException(e);
                callback.onDataError(e.getMessage());
                return;
            }
        }

        analyzeFrames(retriever, callback);
    }

    public void recognizeTags(File file, DataCallback<Map<String, Float>> callback) {
        // recognizeTags always opens its own retriever and reports a bad source through
        // onDataError without sampling.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
        } catch (Exception e) {
            Crashlytics.logException(e);
            callback.onDataError(e.getMessage());
            return;
        }

        recognizeSampledFrames(retriever, callback);
    }

    private void recognizeSampledFrames(MediaMetadataRetriever retriever, DataCallback<Map<String, Float>> callback) {
        String timeString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        int duration = timeString == null ? 0 : Integer.valueOf(timeString);
        // A missing, zero or negative duration ends with Failed to get duration.
        if (duration <= 0) {
            callback.onDataError("Failed to get duration");
            return;
        } else {
            Map<String, Float> labelScores = new HashMap<>();
            AtomicInteger counter = new AtomicInteger(0);
            Runnable complete = () -> {
                // Entries are sorted by score from highest to lowest and copied into a
                // LinkedHashMap, so callers iterate them in that order, for example Sky 0.9 before
                // Sea 0.75.
                List<Map.Entry<String, Float>> sortedList = new ArrayList<>(labelScores.entrySet());
                Collections.sort(sortedList, (o1, o2) -> o2.getValue().compareTo(o1.getValue()));
                Map<String, Float> result = new LinkedHashMap<>();
                for (Map.Entry<String, Float> entry : sortedList) {
                    result.put(entry.getKey(), entry.getValue());
                }

                callback.onDataAvailable(result);
            };

            for (int i = 0; i < frameCount; i++) {
                // Offsets spread over the duration in microseconds: 5000 ms and 10 frames put
                // frame 3 at 5000 * 1000 * 3 / 10 = 1,500,000. Computing in long avoids int
                // overflow on long videos.
                long offset = (long) duration * 1000 * i / frameCount;
                Bitmap frame;
                try {
                    frame = retriever.getFrameAtTime(offset, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    frame = frame.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    frame = null;
                    e.printStackTrace();
                }

                if (frame == null) {
                    if (counter.incrementAndGet() == frameCount) {
                        complete.run();
                    }
                } else {
                    recognizeFrame(frame, new DataCallback<FrameAnalysis>() {
                        @Override
                        public void onDataAvailable(FrameAnalysis data) {
                            // The lock serializes updates from frame callbacks to the shared map.
                            synchronized (labelScores) {
                                for (Map.Entry<String, Float> entry : data.labels.entrySet()) {
                                    if (labelScores.containsKey(entry.getKey())) {
                                        // A label already present keeps the lower of its scores:
                                        // Sky at 0.9 then 0.75 ends at 0.75, and a later 0.8
                                        // leaves it at 0.75.
                                        if (labelScores.get(entry.getKey()) < entry.getValue()) {
                                            continue;
                                        }

                                        labelScores.remove(entry.getKey());
                                    }

                                    labelScores.put(entry.getKey(), entry.getValue());
                                }
                            }

                            if (counter.incrementAndGet() == frameCount) {
                                complete.run();
                            }
                        }

                        @Override
                        public void onDataError(String error) {
                            // A failed frame still counts toward frameCount, so completion is not
                            // held up.
                            super.onDataError(error);
                            if (counter.incrementAndGet() == frameCount) {
                                complete.run();
                            }
                        }
                    });
                }
            }
        }
    }

    private Task<List<FirebaseVisionImageLabel>> detectLabels(FirebaseVisionImage image) {
        FirebaseVisionOnDeviceImageLabelerOptions.Builder options = new FirebaseVisionOnDeviceImageLabelerOptions.Builder();
        // The labeler returns only labels with a confidence of at least 0.7.
        options.setConfidenceThreshold(0.7f);
        FirebaseVisionOnDeviceImageLabelerOptions detectorOptions = options.build();
        return FirebaseVision.getInstance()
                .getOnDeviceImageLabeler(detectorOptions)
                .processImage(image);
    }

    private void recognizeFrame(Bitmap frame, DataCallback<FrameAnalysis> callback) {
        Bitmap scaled = AppUtils.scaleBitmap(frame, 320);
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(scaled);

        Task<List<FirebaseVisionImageLabel>> labelTask = detectLabels(image);
        Task<List<com.google.firebase.ml.vision.objects.FirebaseVisionObject>> objectTask = detectObjects(image);
        long startTime = System.currentTimeMillis();
        // whenAllComplete fires after both tasks finish, whether they succeeded or not. A failed
        // task is logged and leaves its part empty, so a FrameAnalysis, possibly empty, is still
        // reported.
        Tasks.whenAllComplete(labelTask, objectTask).addOnCompleteListener(task -> {
            Map<String, Float> labels = new HashMap<>();
            List<Float> objects = new ArrayList<>();
            if (!labelTask.isSuccessful()) {
                Crashlytics.logException(labelTask.getException());
            } else if (labelTask.getResult() != null) {
                for (FirebaseVisionImageLabel label : labelTask.getResult()) {
                    labels.put(label.getText(), label.getConfidence());
                }
            }

            if (!objectTask.isSuccessful()) {
                Crashlytics.logException(objectTask.getException());
            } else if (objectTask.getResult() != null && !objectTask.getResult().isEmpty()) {
                for (com.google.firebase.ml.vision.objects.FirebaseVisionObject object : objectTask.getResult()) {
                    // Only each detected object's classification confidence is kept, in result
                    // order.
                    objects.add(object.getClassificationConfidence());
                }
            }

            Log.d("FrameAnalysis", String.format("recognizeFrame: %d ms", System.currentTimeMillis() - startTime));
            callback.onDataAvailable(new FrameAnalysis(labels, objects));
        });
    }

    /**
     * Returns the detection task without waiting; recognizeFrame waits for it together with the
     * label task.
     */
    private Task<List<com.google.firebase.ml.vision.objects.FirebaseVisionObject>> detectObjects(FirebaseVisionImage image) {
        com.google.firebase.ml.vision.objects.FirebaseVisionObjectDetectorOptions.Builder options = new com.google.firebase.ml.vision.objects.FirebaseVisionObjectDetectorOptions.Builder();
        options.d(1);
        options.c(1);
        options.b(1);
        options.a(2);
        com.google.firebase.ml.vision.objects.FirebaseVisionObjectDetectorOptions detectorOptions = options.build();
        return FirebaseVision.getInstance()
                .getOnDeviceObjectDetector(detectorOptions)
                .processImage(image);
    }
}
