// Stand-in for Firebase ML Vision (not served here): hands out the on-device image labeler and object
// detector, which here find nothing.
package com.google.firebase.ml.vision;

public class FirebaseVision {
    private static FirebaseVision instance;

    private FirebaseVision() {
    }

    public static synchronized FirebaseVision getInstance() {
        if (instance == null) {
            instance = new FirebaseVision();
        }
        return instance;
    }

    /** The on-device image labeler with these options. */
    public FirebaseVisionImageLabeler getOnDeviceImageLabeler(com.google.firebase.ml.vision.label.FirebaseVisionOnDeviceImageLabelerOptions options) {
        return new FirebaseVisionImageLabeler(options);
    }

    /** The on-device object detector with these options. */
    public FirebaseVisionObjectDetector getOnDeviceObjectDetector(com.google.firebase.ml.vision.objects.FirebaseVisionObjectDetectorOptions options) {
        return new FirebaseVisionObjectDetector(options);
    }
}
