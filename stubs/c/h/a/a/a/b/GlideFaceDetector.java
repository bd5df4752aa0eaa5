// Stand-in for the face-detection set-up of the Glide face-detection transformation: the stand-in
// transformation needs no detector, so there is nothing to start or release.
package c.h.a.a.a.b;

import android.content.Context;

public final class GlideFaceDetector {
    private GlideFaceDetector() {
    }

    /** Starts face detection (nothing to start). */
    public static void initialize(Context context) {
    }

    /** Releases face detection (nothing to release). */
    public static void releaseDetector() {
    }
}
