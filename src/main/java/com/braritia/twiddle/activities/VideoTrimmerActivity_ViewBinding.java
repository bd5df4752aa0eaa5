/*
 * Binds VideoTrimmerActivity's view fields from a layout root in the ButterKnife manner. Each id
 * is looked up with a required lookup that fails when the view is missing, and the typed lookups
 * also cast to the given class. The undo view also gets a debounced click listener that calls
 * target.undo(). unbind() does nothing, so the fields keep their views.
 */
package com.braritia.twiddle.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.TrimSlider;
import com.braritia.twiddle.views.TwiddleVideoPreview;

public class VideoTrimmerActivity_ViewBinding implements Unbinder {
  public VideoTrimmerActivity_ViewBinding(final VideoTrimmerActivity target, View source) {
    target.trimSlider = Utils.findRequiredViewAsType(source, R.id.trimSlider, "field 'trimSlider'", TrimSlider.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.player, "field 'mVideoView'", TwiddleVideoPreview.class);
    target.mPlayView = Utils.findRequiredViewAsType(source, R.id.play, "field 'mPlayView'", ImageView.class);
    target.recordingsList = Utils.findRequiredViewAsType(source, R.id.recordings, "field 'recordingsList'", RecyclerView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.done = Utils.findRequiredView(source, R.id.btSave, "field 'done'");
    View view;
    // The description names both the field and the method, and is used in the failure message when
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.undo, "field 'undo' and method 'undo'");
    target.undo = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap triggers undo
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.undo();
      }
    });
    target.indicator = Utils.findRequiredView(source, R.id.indicator, "field 'indicator'");
  }

  @Override
  public void unbind() {
  }
}
