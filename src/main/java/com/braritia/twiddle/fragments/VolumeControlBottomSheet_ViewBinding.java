/*
 * Binds the volume sheet's four row containers, four sliders and three name labels to
 * VolumeControlBottomSheet fields, and sends taps on the close button to its close method through
 * a debounced listener. A missing id or a wrong view type fails with the quoted description.
 */
package com.braritia.twiddle.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;
import com.warkiz.widget.IndicatorSeekBar;

public class VolumeControlBottomSheet_ViewBinding implements Unbinder {
  public VolumeControlBottomSheet_ViewBinding(final VolumeControlBottomSheet target, View source) {
    View view;
    target.sound1 = Utils.findRequiredView(source, R.id.layout_sound1, "field 'sound1'");
    target.sound2 = Utils.findRequiredView(source, R.id.layout_sound2, "field 'sound2'");
    target.sound3 = Utils.findRequiredView(source, R.id.layout_sound3, "field 'sound3'");
    target.ambient_sound = Utils.findRequiredView(source, R.id.ambient_layout, "field 'ambient_sound'");
    target.seekBar1 = Utils.findRequiredViewAsType(source, R.id.sound1_seekbar, "field 'seekBar1'", IndicatorSeekBar.class);
    target.seekBar2 = Utils.findRequiredViewAsType(source, R.id.sound2_seekbar, "field 'seekBar2'", IndicatorSeekBar.class);
    target.seekBar3 = Utils.findRequiredViewAsType(source, R.id.sound3_seekbar, "field 'seekBar3'", IndicatorSeekBar.class);
    target.seekBar_ambient = Utils.findRequiredViewAsType(source, R.id.ambient_seekbar, "field 'seekBar_ambient'", IndicatorSeekBar.class);
    target.music1 = Utils.findRequiredViewAsType(source, R.id.music1, "field 'music1'", TextView.class);
    target.music2 = Utils.findRequiredViewAsType(source, R.id.music2, "field 'music2'", TextView.class);
    target.music3 = Utils.findRequiredViewAsType(source, R.id.music3, "field 'music3'", TextView.class);
    // The close button gets no field; only its click handler is attached.
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  /**
   * Nothing is released here, so the bound fields and the close listener stay set.
   */
  @Override
  public void unbind() {
  }
}
