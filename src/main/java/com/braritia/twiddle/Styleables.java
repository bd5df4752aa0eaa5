package com.braritia.twiddle;

/**
 * The declare-styleable arrays the custom views pass to obtainStyledAttributes. The views read
 * the attributes by their index in these arrays.
 */
public final class Styleables {
    public static final int[] LoadingView = R.styleable.LoadingView;
    public static final int[] WaveformSlider = R.styleable.WaveformSlider;
    public static final int[] TwiddleProgressBar = R.styleable.TwiddleProgressBar;
    public static final int[] RecommendationImages = R.styleable.RecommendationImages;

    private Styleables() {
    }
}
