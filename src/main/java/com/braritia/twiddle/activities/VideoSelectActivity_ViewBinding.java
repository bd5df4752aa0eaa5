package com.braritia.twiddle.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.TrimSlider;
import com.braritia.twiddle.views.TwiddleVideoPreview;

/**
 * Writes VideoSelectActivity's view fields by id; those fields must stay non-private and in this
 * package for these direct assignments to compile.
 */
public class VideoSelectActivity_ViewBinding implements Unbinder {
  public VideoSelectActivity_ViewBinding(VideoSelectActivity target, View source) {
    target.trimSlider = c_2.b(source, R.id.trimSlider, "field 'trimSlider'", TrimSlider.class);
    target.mVideoView = c_2.b(source, R.id.player, "field 'mVideoView'", TwiddleVideoPreview.class);
    target.mPlayView = c_2.b(source, R.id.play, "field 'mPlayView'", ImageView.class);
    target.duration = c_2.b(source, R.id.duration, "field 'duration'", TextView.class);
    // done is the same R.id.btSave view that initControls gives the save click listener.
    target.done = c_2.b(source, R.id.btSave, "field 'done'", TextView.class);
    target.indicator = c_2.a(source, R.id.indicator, "field 'indicator'");
  }
}
