// Stand-in for Firebase ML's image label (not served here).
package com.google.firebase.ml.vision.label;

public class FirebaseVisionImageLabel {
    private final String text;
    private final float confidence;

    FirebaseVisionImageLabel(String text, float confidence) {
        this.text = text;
        this.confidence = confidence;
    }

    /** The label's text. */
    public String getText() {
        return text;
    }

    /** How sure the labeler is, 0 to 1. */
    public float getConfidence() {
        return confidence;
    }
}
