// Stand-in for the sliding tutorial's IndicatorOptions and
// its Builder: size of the page indicator's dots and the space between them, in pixels.
package com.cleveroad.slidingtutorial;

import android.content.Context;

public final class IndicatorOptions {

    final float elementSize;
    final float elementSpacing;

    private IndicatorOptions(float elementSize, float elementSpacing) {
        this.elementSize = elementSize;
        this.elementSpacing = elementSpacing;
    }

    /** A builder with 8 dp dots 8 dp apart. */
    public static Builder newBuilder(Context context) {
        return new Builder(8 * context.getResources().getDisplayMetrics().density);
    }

    public static final class Builder {
        private float elementSize;
        private float elementSpacing;

        Builder(float defaultSize) {
            elementSize = defaultSize;
            elementSpacing = defaultSize;
        }

        /** Dot size. */
        public Builder setElementSize(float size) {
            elementSize = size;
            return this;
        }

        /** Space between dots. */
        public Builder setElementSpacing(float spacing) {
            elementSpacing = spacing;
            return this;
        }

        public IndicatorOptions build() {
            return new IndicatorOptions(elementSize, elementSpacing);
        }
    }
}
