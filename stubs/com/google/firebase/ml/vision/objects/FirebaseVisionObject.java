// Stand-in for Firebase ML's detected object (not served here).
package com.google.firebase.ml.vision.objects;

public class FirebaseVisionObject {
    private final Float classificationConfidence;

    FirebaseVisionObject(Float classificationConfidence) {
        this.classificationConfidence = classificationConfidence;
    }

    /** How sure the detector is of the object's class, or null when not classified. */
    public Float getClassificationConfidence() {
        return classificationConfidence;
    }
}
