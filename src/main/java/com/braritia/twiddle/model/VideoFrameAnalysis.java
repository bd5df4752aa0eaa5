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

    /**
     * userId stays null for anonymous users.
     */
    public VideoFrameAnalysis(Map<Integer, FrameAnalysis> frams, int duration) {
        this.duration = duration;
        processFrameAnalysis(frams);
        if (!TwiddleApp.isAnonymous())
            userId = TwiddleApp.getAuth().getCurrentUser().getUid();
    }

    /**
     * TreeMap keeps frames in ascending key order and throws on a null key. Null frames are
     * skipped, empty faces are omitted, and labels are stored even when null.
     */
    private void processFrameAnalysis(Map<Integer, FrameAnalysis> frame_analysis) {
        faces = new TreeMap<>();
        labels = new TreeMap<>();
        for (Integer i : frame_analysis.keySet()) {
            FrameAnalysis f = frame_analysis.get(i);
            if (f == null)
                continue;
            if (f.faces != null && !f.faces.isEmpty())
                faces.put(i, f.faces);
            labels.put(i, f.labels);
        }

    }
}
