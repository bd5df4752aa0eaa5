/*
 * Regroups per-frame analysis, keyed by frame index, into two index-sorted TreeMaps, and stores
 * the clip duration along with the current uid for non-anonymous users.
 */
package com.braritia.twiddle.model;

import com.braritia.twiddle.TwiddleApp;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

public class VideoFrameAnalysis {
    public Map<Integer, Map<String, Float>> labels;
    public Map<Integer, List<Float>> faces;
    int duration;

    @Nullable
    String editingPreference;
    String userId;

    public VideoFrameAnalysis(Map<Integer, FrameAnalysis> frames, int duration) {
        this.duration = duration;
        processFrameAnalysis(frames);
        if (!TwiddleApp.isAnonymous())
            userId = TwiddleApp.getAuth().getCurrentUser().getUid();
    }

    private void processFrameAnalysis(Map<Integer, FrameAnalysis> frames) {
        faces = new TreeMap<>();
        labels = new TreeMap<>();
        for (Integer i : frames.keySet()) {
            FrameAnalysis frame = frames.get(i);
            if (frame == null)
                continue;
            // Frames with a null or empty face list are left out of faces, while labels gets an
            // entry for every non-null frame, even when that frame's labels map is null.
            if (frame.faces != null && !frame.faces.isEmpty())
                faces.put(i, frame.faces);
            labels.put(i, frame.labels);
        }

    }
}
