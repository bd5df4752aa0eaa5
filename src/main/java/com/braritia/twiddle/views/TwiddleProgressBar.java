/*
 * Draws a bar of two parts that split the space by weight, according to progress between min and
 * max. Each constructor inflates the bar layout into itself before reading attributes, so the two
 * bar children exist by the time updateBars and the colour calls look them up by id. Every setter
 * stores its value and calls updateBars at once, so the split follows each change.
 */
package com.braritia.twiddle.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.braritia.twiddle.R;
import com.braritia.twiddle.Styleables;

public class TwiddleProgressBar extends LinearLayout {

  private Integer min, max;
  private Integer progress;

  private Integer firstColor, secondColor;

  /**
   * Reads min, max, progress and both colours, which default to 0, 100, 0 and grey, and recycles
   * the TypedArray in finally even if a read throws. The closing setProgress(0) replaces any
   * progress the attributes gave, so each new bar starts with an empty first part.
   */
  private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
    TypedArray attributes = context.obtainStyledAttributes(
        attrs, Styleables.TwiddleProgressBar);
    try {
      min = attributes.getInt(R.styleable.TwiddleProgressBar_barMin, 0);
      max = attributes.getInt(R.styleable.TwiddleProgressBar_barMax, 100);
      progress = attributes.getInt(R.styleable.TwiddleProgressBar_barProgress, 0);
      firstColor = attributes.getColor(R.styleable.TwiddleProgressBar_barColorFirst, Color.GRAY);
      secondColor = attributes.getColor(R.styleable.TwiddleProgressBar_barColorSecond, Color.GRAY);

      updateBars();
    } finally {
      attributes.recycle();
    }

    findViewById(R.id.twiddleprogress_firstbar).setBackgroundColor(firstColor);
    findViewById(R.id.twiddleprogress_secondbar).setBackgroundColor(secondColor);

    setProgress(0);
  }

  private void inflateLayout() {
    inflate(getContext(), R.layout.twiddle_progress_bar, this);
  }

  public Integer getMax() {
    return max;
  }

  public Integer getMin() {
    return min;
  }

  public Integer getProgress() {
    return progress;
  }

  public void setMax(Integer max) {
    this.max = max;

    updateBars();
  }

  public void setMin(Integer min) {
    this.min = min;

    updateBars();
  }

  public void setProgress(Integer progress) {
    this.progress = progress;

    updateBars();
  }

  /**
   * Without attributes, min, max, progress and the colours take the attribute defaults.
   */
  public TwiddleProgressBar(Context context) {
    super(context);
    inflateLayout();
    initAttributes(context, null, 0);
  }

  public TwiddleProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateLayout();
    initAttributes(context, attrs, 0);
  }

  public TwiddleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateLayout();
    initAttributes(context, attrs, defStyleAttr);
  }

  /**
   * Gives the first part weight progress/(max-min) and the second the rest, with zero widths so
   * the LinearLayout shares the space purely by weight: min 0, max 100 and progress 30 give 0.3
   * and 0.7. When max equals min, the float division gives infinity or NaN instead of throwing.
   */
  void updateBars() {
    int totalBars = max - min;

    final float weight0 = (float)progress/(float)totalBars;
    final float weight1 = 1f-weight0;

    LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(0,
        ViewGroup.LayoutParams.MATCH_PARENT, weight0);
    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0,
        ViewGroup.LayoutParams.MATCH_PARENT, weight1);

    findViewById(R.id.twiddleprogress_firstbar).setLayoutParams(lp0);
    findViewById(R.id.twiddleprogress_secondbar).setLayoutParams(lp1);

    // At 2% or less the first part is made invisible but keeps its space, so progress 2 of 100
    // shows only the second part.
    if (weight0<=0.02) {
      findViewById(R.id.twiddleprogress_firstbar).setVisibility(INVISIBLE);
    } else {
      findViewById(R.id.twiddleprogress_firstbar).setVisibility(VISIBLE);
    }

  }

  public void setProgressListener(ProgressListener progressListener) {

  }


}
