// Stand-in for Firebase ML's on-device image labeler options (not served here).
package com.google.firebase.ml.vision.label;

public class FirebaseVisionOnDeviceImageLabelerOptions {
    final float confidenceThreshold;

    private FirebaseVisionOnDeviceImageLabelerOptions(float confidenceThreshold) {
        this.confidenceThreshold = confidenceThreshold;
    }

    /** Builder of the options. */
    public static class Builder {
        private float confidenceThreshold = 0.5f;

        /** Labels below this confidence are left out. */
        public Builder setConfidenceThreshold(float threshold) {
            confidenceThreshold = threshold;
            return this;
        }

        public FirebaseVisionOnDeviceImageLabelerOptions build() {
            return new FirebaseVisionOnDeviceImageLabelerOptions(confidenceThreshold);
        }
    }
}
