// Stand-in for Firebase ML's on-device image labeler (not served here; the app only reaches it
// through FirebaseVision.getOnDeviceImageLabeler(options)):
// there is no model here, so every image gets an empty label list.
package com.google.firebase.ml.vision;

import com.google.firebase.MainThread;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.label.FirebaseVisionImageLabel;
import com.google.firebase.ml.vision.label.FirebaseVisionOnDeviceImageLabelerOptions;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionImageLabeler {
    private final FirebaseVisionOnDeviceImageLabelerOptions options;

    FirebaseVisionImageLabeler(FirebaseVisionOnDeviceImageLabelerOptions options) {
        this.options = options;
    }

    /** Labels the image: succeeds with no labels. */
    public Task<List<FirebaseVisionImageLabel>> processImage(FirebaseVisionImage image) {
        return MainThread.run(() -> new ArrayList<FirebaseVisionImageLabel>());
    }
}
