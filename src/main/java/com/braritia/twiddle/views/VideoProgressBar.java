/*
 * A timeline strip with a moving indicator that shows playback progress and turns touches into
 * seek values sent through a DataCallback. initView inflates and binds the views once. After that,
 * updateIndicator places the indicator from progress, max and the timeline width on every layout
 * and every setter call.
 */
package com.braritia.twiddle.views;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;

import life.knowledge4.videotrimmer.view.TimeLineView;

public class VideoProgressBar extends FrameLayout {
  @BindView(R.id.timeline) TimeLineView progressLayout;
  @BindView(R.id.indicator) View indicator;
  @BindView(R.id.progress) View progressBar;

  private int max = 100;
  private int progress = 0;

  private DataCallback<Integer> progressClickListener;

  public VideoProgressBar(Context context) {
    super(context);
    initView();
  }

  private void initView() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.layout_video_progressbar, this, true);
    ButterKnife.bind(this);
    // A press sends -1 and a release sends -2, ahead of the position value worked out for that
    // same event.
    setOnTouchListener((v, event) -> {
      if (progressClickListener == null) return true;
      if (getWidth() == 0) return true;
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        progressClickListener.onDataAvailable(-1);
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        progressClickListener.onDataAvailable(-2);
      }

      int newProgress = (int) (event.getX()/getWidth()*max);
      // Positions within 40 of the current progress are dropped: with width 500 and max 1000, a
      // touch at x 250 maps to 500, which is ignored if progress is already 480.
      if (Math.abs(newProgress - progress) < 40) return true;
      progressClickListener.onDataAvailable(newProgress);
      setProgress(newProgress);
      return true;
    });
  }

  public VideoProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  private void updateIndicator() {
    // Float division maps progress onto pixels, so 25 of 100 on a 400 px timeline shifts the
    // indicator 100 px.
    float translation = (float) progress/max*progressLayout.getWidth();
    indicator.setTranslationX(translation);
  }

  public int getMax() {
    return max;
  }

  public int getProgress() {
    return progress;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Widths are known only after layout, so the indicator is placed again here.
    super.onLayout(changed, left, top, right, bottom);
    updateIndicator();
  }

  public void setMax(int max) {
    this.max = max;
    updateIndicator();
  }

  public void setOnProgressClickListener(DataCallback<Integer> progressClickListener) {
    this.progressClickListener = progressClickListener;
  }

  public void setProgress(int progress) {
    this.progress = progress;
    updateIndicator();
  }

  public void setVideoSource(Uri videoFile, DataCallback<MediaMetadataRetriever> retrieverProvider) {
    progressLayout.setVideo(videoFile, progressBar, retrieverProvider);
  }
}
