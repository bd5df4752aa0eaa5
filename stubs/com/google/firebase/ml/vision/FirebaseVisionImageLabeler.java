// Stand-in for Firebase ML's on-device image labeler (not served here; the app only reaches it through
// FirebaseVision.a(options)): there is no model here, so every image gets an empty label list.
package com.google.firebase.ml.vision;

import com.google.firebase.MainThread;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.h.b_2;
import com.google.firebase.ml.vision.h.d_2;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionImageLabeler {
    private final d_2 options;

    FirebaseVisionImageLabeler(d_2 options) {
        this.options = options;
    }

    /** Labels the image: succeeds with no labels. */
    public Task<List<b_2>> a(FirebaseVisionImage image) {
        return MainThread.run(() -> new ArrayList<b_2>());
    }
}
