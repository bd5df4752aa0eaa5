// Stand-in for Firebase ML's object detector options (not served here; called as vision.g.d_2): the four
// numeric settings the app gives are kept as given.
package com.google.firebase.ml.vision.g;

public class d_2 {
    final int settingA;
    final int settingB;
    final int settingC;
    final int settingD;

    private d_2(int settingA, int settingB, int settingC, int settingD) {
        this.settingA = settingA;
        this.settingB = settingB;
        this.settingC = settingC;
        this.settingD = settingD;
    }

    /** Builder of the options. */
    public static class a_2 {
        private int settingA;
        private int settingB;
        private int settingC;
        private int settingD;

        public a_2 a(int value) {
            settingA = value;
            return this;
        }

        public a_2 b(int value) {
            settingB = value;
            return this;
        }

        public a_2 c(int value) {
            settingC = value;
            return this;
        }

        public a_2 d(int value) {
            settingD = value;
            return this;
        }

        public d_2 a() {
            return new d_2(settingA, settingB, settingC, settingD);
        }
    }
}
