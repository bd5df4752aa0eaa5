// Stand-in for the sliding tutorial's TutorialOptions and its
// Builder: page count, page colours, indicator, page provider, skip button and listener,
// infinite scrolling, and removing the tutorial when the user slides past the last page.
package com.cleveroad.slidingtutorial;

import android.content.Context;
import android.view.View;

public final class TutorialOptions {

    final int pagesCount;
    final int[] pagesColors;
    final IndicatorOptions indicatorOptions;
    final TutorialPageOptionsProvider pageProvider;
    final boolean autoRemove;
    final boolean skipButton;
    final boolean infiniteScroll;
    final View.OnClickListener skipListener;

    private TutorialOptions(Builder<?> builder) {
        pagesCount = builder.pagesCount;
        pagesColors = builder.pagesColors;
        indicatorOptions = builder.indicatorOptions;
        pageProvider = builder.pageProvider;
        autoRemove = builder.autoRemove;
        skipButton = builder.skipButton;
        infiniteScroll = builder.infiniteScroll;
        skipListener = builder.skipListener;
    }

    /** The colour of the page at a position (transparent when none is given). */
    int colorAt(int position) {
        if (pagesColors == null || position < 0 || position >= pagesColors.length)
            return 0;
        return pagesColors[position];
    }

    public static final class Builder<F> {
        private final Context context;
        private int pagesCount;
        private int[] pagesColors;
        private IndicatorOptions indicatorOptions;
        private TutorialPageOptionsProvider pageProvider;
        private boolean autoRemove;
        private boolean skipButton;
        private boolean infiniteScroll;
        private View.OnClickListener skipListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder<F> setPagesCount(int pagesCount) {
            this.pagesCount = pagesCount;
            return this;
        }

        public Builder<F> setPagesColors(int[] pagesColors) {
            this.pagesColors = pagesColors == null ? null : pagesColors.clone();
            return this;
        }

        public Builder<F> setIndicatorOptions(IndicatorOptions indicatorOptions) {
            this.indicatorOptions = indicatorOptions;
            return this;
        }

        public Builder<F> setTutorialPageProvider(TutorialPageOptionsProvider pageProvider) {
            this.pageProvider = pageProvider;
            return this;
        }

        /** True removes the tutorial when the user slides past the last page. */
        public Builder<F> setUseAutoRemoveTutorialFragment(boolean autoRemove) {
            this.autoRemove = autoRemove;
            return this;
        }

        /** True shows a skip button. */
        public Builder<F> setUseSkipButton(boolean skipButton) {
            this.skipButton = skipButton;
            return this;
        }

        /** True makes the pages go round endlessly. */
        public Builder<F> setUseInfiniteScroll(boolean infiniteScroll) {
            this.infiniteScroll = infiniteScroll;
            return this;
        }

        /** Told when the skip button is tapped. */
        public Builder<F> setOnSkipClickListener(View.OnClickListener skipListener) {
            this.skipListener = skipListener;
            return this;
        }

        public TutorialOptions build() {
            if (pagesCount <= 0)
                throw new IllegalArgumentException("The page count must be positive");
            if (pageProvider == null)
                throw new IllegalArgumentException("A page provider is needed");
            if (indicatorOptions == null)
                indicatorOptions = IndicatorOptions.newBuilder(context).build();
            return new TutorialOptions(this);
        }
    }
}
