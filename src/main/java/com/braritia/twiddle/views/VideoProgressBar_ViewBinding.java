/*
 * Fills the three view fields of VideoProgressBar by id when ButterKnife.bind runs on it, and each
 * required lookup fails with the quoted field name if its id is missing from the inflated layout.
 */
package com.braritia.twiddle.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

import life.knowledge4.videotrimmer.view.TimeLineView;

public class VideoProgressBar_ViewBinding implements Unbinder {
  public VideoProgressBar_ViewBinding(VideoProgressBar bar, View view) {
    bar.indicator = Utils.findRequiredView(view, R.id.indicator, "field 'indicator'");
    bar.progressLayout = Utils.findRequiredViewAsType(view, R.id.timeline, "field 'progressLayout'", TimeLineView.class);
    bar.progressBar = Utils.findRequiredView(view, R.id.progress, "field 'progressBar'");
  }

  @Override
  public void unbind() {
  }
}
