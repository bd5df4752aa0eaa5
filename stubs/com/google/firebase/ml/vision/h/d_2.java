// Stand-in for Firebase ML's on-device image labeler options (not served here; called as vision.h.d_2).
package com.google.firebase.ml.vision.h;

public class d_2 {
    final float confidenceThreshold;

    private d_2(float confidenceThreshold) {
        this.confidenceThreshold = confidenceThreshold;
    }

    /** Builder of the options. */
    public static class a_2 {
        private float confidenceThreshold = 0.5f;

        /** Labels below this confidence are left out. */
        public a_2 a(float threshold) {
            confidenceThreshold = threshold;
            return this;
        }

        public d_2 a() {
            return new d_2(confidenceThreshold);
        }
    }
}
