/*
 * A progress bar with the same two weighted parts that the user can also set by touch, with each
 * touched value reported to a ProgressListener. Constructors inflate the interval layout, read
 * min, max and progress, and then attach a touch handler that maps the finger's x position onto
 * the range. Setters store their value and relayout through updateBars, while setStatic only
 * changes the flag that is read when the handler is attached.
 */
package com.braritia.twiddle.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.braritia.twiddle.R;
import com.braritia.twiddle.Styleables;

public class TwiddleProgressBarIntervals extends LinearLayout {

  private Integer min, max;
  private Integer progress;
  private Boolean isStatic = false;
  private ProgressListener progressListener;

  public TwiddleProgressBarIntervals(Context context) {
    super(context);
    isStatic = false;
    inflateLayout();
    initAttributes(context, null, 0);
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

  public Boolean getStatic() {
    return isStatic;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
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

  public void setProgressListener(ProgressListener progressListener) {
    this.progressListener = progressListener;
  }

  public void setStatic(Boolean aStatic) {
    isStatic = aStatic;
  }

  private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
    TypedArray attributes = context.obtainStyledAttributes(
        attrs, Styleables.TwiddleProgressBar);
    try {
      min = attributes.getInt(R.styleable.TwiddleProgressBar_barMin, 0);
      max = attributes.getInt(R.styleable.TwiddleProgressBar_barMax, 100);
      progress = attributes.getInt(R.styleable.TwiddleProgressBar_barProgress, 0);
      // the static flag attribute is read but not applied
      attributes.getBoolean(R.styleable.TwiddleProgressBar_barStatic, false);

      updateBars();
    } finally {
      attributes.recycle();
    }

    // Every constructor sets isStatic to false before reaching here, so the touch handler is
    // attached at construction, and a later setStatic does not remove it.
    if (!isStatic) {
      setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // With no listener set, the touch is still consumed but progress does not move.
          if (progressListener==null) return true;
          // By Java precedence this reads as UP, or MOVE with x above zero, so a release anywhere
          // counts while a drag at or left of x 0 is ignored.
          if (event.getAction()==MotionEvent.ACTION_UP
              || event.getAction()==MotionEvent.ACTION_MOVE
              && event.getX() > 0) {
            // Scales x by the width and max alone, without min: a touch at x 50 on a 200 px bar
            // with max 100 sets progress 25.
            setProgress((int)((event.getX() / getWidth()) * getMax()));
            progressListener.onProgressChanged(progress);
          }
          return true;
        }
      });
    }

    setProgress(0);
  }

  private void inflateLayout() {
    inflate(getContext(), R.layout.twiddle_progress_bar_intervals, this);
  }

  public TwiddleProgressBarIntervals(Context context, AttributeSet attrs) {
    super(context, attrs);
    isStatic = false;
    inflateLayout();
    initAttributes(context, attrs, 0);
  }

  public TwiddleProgressBarIntervals(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    isStatic = false;
    inflateLayout();
    initAttributes(context, attrs, defStyleAttr);
  }

  /**
   * Uses the same weighting as the plain bar: the first part takes progress/(max-min), the second
   * takes the rest, and the first is hidden at 0.02 or less.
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

    if (weight0<=0.02) {
      findViewById(R.id.twiddleprogress_firstbar).setVisibility(INVISIBLE);
    } else {
      findViewById(R.id.twiddleprogress_firstbar).setVisibility(VISIBLE);
    }

  }

}
