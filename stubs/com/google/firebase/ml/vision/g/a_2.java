// Stand-in for Firebase ML's detected object (not served here; called as vision.g.a_2).
package com.google.firebase.ml.vision.g;

public class a_2 {
    private final Float classificationConfidence;

    a_2(Float classificationConfidence) {
        this.classificationConfidence = classificationConfidence;
    }

    /** How sure the detector is of the object's class, or null when not classified. */
    public Float b() {
        return classificationConfidence;
    }
}
