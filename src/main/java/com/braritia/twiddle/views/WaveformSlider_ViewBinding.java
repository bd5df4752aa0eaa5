/*
 * Fills the eight view fields of WaveformSlider by id when ButterKnife.bind runs on it, and routes
 * clicks on the delete view to remove(). Each required lookup throws with the quoted field name
 * when an id is missing from the inflated layout.
 */
package com.braritia.twiddle.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class WaveformSlider_ViewBinding implements Unbinder {
  public WaveformSlider_ViewBinding(WaveformSlider target, View view) {
    target.left = Utils.findRequiredViewAsType(view, R.id.left, "field 'left'", ImageView.class);
    target.right = Utils.findRequiredViewAsType(view, R.id.right, "field 'right'", ImageView.class);
    target.waveform = Utils.findRequiredViewAsType(view, R.id.waveform, "field 'waveform'", SoundWaveformView.class);
    target.slider = Utils.findRequiredView(view, R.id.slider, "field 'slider'");
    target.progressBar = Utils.findRequiredViewAsType(view, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.songName = Utils.findRequiredViewAsType(view, R.id.song_name, "field 'songName'", TextView.class);
    View deleteView = Utils.findRequiredView(view, R.id.delete, "field 'delete' and method 'remove'");
    target.delete = deleteView;
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself on the next
    // main-thread message, so a quick double tap calls remove() once.
    deleteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.remove();
      }
    });
    target.labels = Utils.findRequiredViewAsType(view, R.id.labels, "field 'labels'", LinearLayout.class);
  }

  @Override
  public void unbind() {
  }
}
