/*
 * Binds VideoEditMain's view fields by id and connects the add music, volume control, back and
 * next views to addMusic, volumeControl, onBackPressed and share through debouncing click
 * listeners. findRequiredView throws when an id is missing from the inflated layout, so binding
 * has to happen after setContentView, as it does in onCreate.
 */
package com.braritia.twiddle.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.braritia.twiddle.R;

public class VideoEditMain_ViewBinding implements Unbinder {
  public VideoEditMain_ViewBinding(final VideoEditMain target, View source) {
    // The description string names the field and method in the exception message when the view is
    // absent.
    target.add_music = Utils.findRequiredView(source, R.id.add_music, "field 'add_music' and method 'addMusic'");
    (target.add_music).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addMusic();
      }
    });
    target.add_music_icon = Utils.findRequiredViewAsType(source, R.id.add_music_icon, "field 'add_music_icon'", ImageView.class);
    target.volume_control = Utils.findRequiredView(source, R.id.volume_control, "field 'volume_control' and method 'volumeControl'");
    (target.volume_control).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.volumeControl();
      }
    });
    target.player = Utils.findRequiredViewAsType(source, R.id.player, "field 'player'", PlayerView.class);
    target.debug_labels = Utils.findRequiredViewAsType(source, R.id.realtime_labels, "field 'debug_labels'", TextView.class);
    target.play_button = Utils.findRequiredView(source, R.id.play, "field 'play_button'");
    // The back and next views get click listeners only; they are not stored in fields.
    Utils.findRequiredView(source, R.id.back, "method 'onBackPressed'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
    Utils.findRequiredView(source, R.id.next, "method 'share'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
  }

  @Override
  public void unbind() {}
}
