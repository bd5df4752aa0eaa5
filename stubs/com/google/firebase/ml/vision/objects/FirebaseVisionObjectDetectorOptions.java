// Stand-in for Firebase ML's object detector options (not served here): the four
// numeric settings the app gives are kept as given.
package com.google.firebase.ml.vision.objects;

public class FirebaseVisionObjectDetectorOptions {
    final int settingA;
    final int settingB;
    final int settingC;
    final int settingD;

    private FirebaseVisionObjectDetectorOptions(int settingA, int settingB, int settingC, int settingD) {
        this.settingA = settingA;
        this.settingB = settingB;
        this.settingC = settingC;
        this.settingD = settingD;
    }

    /** Builder of the options. */
    public static class Builder {
        private int settingA;
        private int settingB;
        private int settingC;
        private int settingD;

        public Builder a(int value) {
            settingA = value;
            return this;
        }

        public Builder b(int value) {
            settingB = value;
            return this;
        }

        public Builder c(int value) {
            settingC = value;
            return this;
        }

        public Builder d(int value) {
            settingD = value;
            return this;
        }

        public FirebaseVisionObjectDetectorOptions build() {
            return new FirebaseVisionObjectDetectorOptions(settingA, settingB, settingC, settingD);
        }
    }
}
