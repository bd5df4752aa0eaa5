// Stand-in for the sliding tutorial's IndicatorOptions (called as com.cleveroad.slidingtutorial.c_2) and
// its Builder (c_2.b_2): size of the page indicator's dots and the space between them, in pixels.
package com.cleveroad.slidingtutorial;

import android.content.Context;

public final class c_2 {

    final float elementSize;
    final float elementSpacing;

    private c_2(float elementSize, float elementSpacing) {
        this.elementSize = elementSize;
        this.elementSpacing = elementSpacing;
    }

    /** A builder with 8 dp dots 8 dp apart. */
    public static b_2 a(Context context) {
        return new b_2(8 * context.getResources().getDisplayMetrics().density);
    }

    public static final class b_2 {
        private float elementSize;
        private float elementSpacing;

        b_2(float defaultSize) {
            elementSize = defaultSize;
            elementSpacing = defaultSize;
        }

        /** Dot size. */
        public b_2 a(float size) {
            elementSize = size;
            return this;
        }

        /** Space between dots. */
        public b_2 b(float spacing) {
            elementSpacing = spacing;
            return this;
        }

        public c_2 a() {
            return new c_2(elementSize, elementSpacing);
        }
    }
}
