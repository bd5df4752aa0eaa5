/*
 * Result for one video frame: label names mapped to Float values, plus a list of face Floats.
 */
package com.braritia.twiddle.model;

import java.util.List;
import java.util.Map;

public class FrameAnalysis {
    public Map<String, Float> labels;
    public List<Float> faces;

    public FrameAnalysis(Map<String, Float> labels, List<Float> faces) {
        this.labels = labels;
        this.faces = faces;
    }
}
