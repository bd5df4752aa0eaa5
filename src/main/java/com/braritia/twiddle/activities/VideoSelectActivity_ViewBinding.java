/*
 * Finds each view used by VideoSelectActivity in the given source view and assigns it to the
 * matching field. The findRequired calls throw, naming the quoted field, when a view is missing or
 * has the wrong type. done is bound to the btSave view, the same view whose click listener starts
 * the save. unbind clears no fields.
 */
package com.braritia.twiddle.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.TrimSlider;
import com.braritia.twiddle.views.TwiddleVideoPreview;

public class VideoSelectActivity_ViewBinding implements Unbinder {
  public VideoSelectActivity_ViewBinding(VideoSelectActivity target, View source) {
    target.trimSlider = Utils.findRequiredViewAsType(source, R.id.trimSlider, "field 'trimSlider'", TrimSlider.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.player, "field 'mVideoView'", TwiddleVideoPreview.class);
    target.mPlayView = Utils.findRequiredViewAsType(source, R.id.play, "field 'mPlayView'", ImageView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.btSave, "field 'done'", TextView.class);
    target.indicator = Utils.findRequiredView(source, R.id.indicator, "field 'indicator'");
  }

  @Override
  public void unbind() {
  }
}
