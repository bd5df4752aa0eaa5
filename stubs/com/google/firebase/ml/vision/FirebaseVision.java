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
    public FirebaseVisionImageLabeler a(com.google.firebase.ml.vision.h.d_2 options) {
        return new FirebaseVisionImageLabeler(options);
    }

    /** The on-device object detector with these options. */
    public FirebaseVisionObjectDetector a(com.google.firebase.ml.vision.g.d_2 options) {
        return new FirebaseVisionObjectDetector(options);
    }
}
