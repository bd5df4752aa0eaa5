// Stand-in for Firebase ML's on-device object detector (not served here; the app only reaches it
// through FirebaseVision.getOnDeviceObjectDetector(options)):
// there is no model here, so every image gets an empty object list.
package com.google.firebase.ml.vision;

import com.google.firebase.MainThread;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.objects.FirebaseVisionObject;
import com.google.firebase.ml.vision.objects.FirebaseVisionObjectDetectorOptions;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionObjectDetector {
    private final FirebaseVisionObjectDetectorOptions options;

    FirebaseVisionObjectDetector(FirebaseVisionObjectDetectorOptions options) {
        this.options = options;
    }

    /** Detects objects in the image: succeeds with none. */
    public Task<List<FirebaseVisionObject>> processImage(FirebaseVisionImage image) {
        return MainThread.run(() -> new ArrayList<FirebaseVisionObject>());
    }
}
