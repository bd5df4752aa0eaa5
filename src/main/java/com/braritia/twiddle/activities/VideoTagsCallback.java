/*
 * Reduces per-frame label analyses to one score per label and logs each label with its score to
 * Firebase Analytics as a VideoTagRecognized event. It then hands the label names and the raw
 * frame map to VideoEditMain and asks it to load recommendations.
 */
package com.braritia.twiddle.activities;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.FrameAnalysis;

import java.util.HashMap;
import java.util.Map;

class VideoTagsCallback extends DataCallback<Map<Integer, FrameAnalysis>> {
    final VideoEditMain main;

    VideoTagsCallback(VideoEditMain main) {
        this.main = main;
    }

    @Override
    public void onDataAvailable(Map<Integer, FrameAnalysis> map) {
        HashMap<String, Float> tagScores = new HashMap<>();
        for (FrameAnalysis frame : map.values()) {
            for (String key : frame.labels.keySet()) {
                // Keeps each label's highest confidence across frames by removing a lower stored
                // score so the put below replaces it. For example, "dog" at 0.4 then 0.9 keeps
                // 0.9, and 0.9 then 0.4 also keeps 0.9.
                if (tagScores.containsKey(key) && tagScores.get(key) < frame.labels.get(key))
                    tagScores.remove(key);
                if (!tagScores.containsKey(key))
                    tagScores.put(key, frame.labels.get(key));
            }
        }
        for (String label:tagScores.keySet()) {
            Bundle bundle = new Bundle();
            bundle.putString("tag", label);
            bundle.putFloat("confidence", tagScores.get(label));
            FirebaseAnalytics.getInstance(main)
                    .logEvent("VideoTagRecognized", bundle);
        }
        // videoTags receives the labels in HashMap iteration order, which is unspecified.
        main.videoTags = tagScores.keySet().toArray(new String[0]);
        // frameAnalyses is static, so the map is shared across VideoEditMain rather than held by
        // this instance. It is set before loadRecommendations runs.
        VideoEditMain.frameAnalyses = map;
        VideoEditMain.loadRecommendations(main);
    }

    @Override
    public void onDataError(String error) {
        // An error only reaches DataCallback's default handling; tags and recommendations stay as
        // they were.
        super.onDataError(error);
    }
}
