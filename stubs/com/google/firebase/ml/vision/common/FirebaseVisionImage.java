// Stand-in for Firebase ML's FirebaseVisionImage (not served here): the picture handed to a detector.
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

public class FirebaseVisionImage {
    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("The bitmap is null");
        }
        return new FirebaseVisionImage(bitmap);
    }
}
