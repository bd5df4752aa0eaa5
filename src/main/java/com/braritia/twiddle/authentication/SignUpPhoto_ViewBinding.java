/*
 * Wires SignUpPhoto's views to its handlers when ButterKnife.bind runs in onCreate; each lookup is
 * required and throws if the layout lacks the id. The empty profile_photo view starts the picker,
 * and the preview calls noop. cancel_photo resets through setEmptyPhoto, and skip, next and back
 * call the matching methods. All clicks go through debounced listeners.
 */
package com.braritia.twiddle.authentication;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class SignUpPhoto_ViewBinding implements Unbinder {
  public SignUpPhoto_ViewBinding(final SignUpPhoto target, View source) {
    View view;
    // pickProfilePhoto is the tap target for choosing a photo. It is separate from profilePhoto,
    // the ImageView that Glide fills.
    view = Utils.findRequiredView(source, R.id.profile_photo, "field 'pickProfilePhoto' and method 'pickPhoto'");
    target.pickProfilePhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pickPhoto();
      }
    });
    target.photoLayout = Utils.findRequiredView(source, R.id.photo_ready_layout, "field 'photoLayout'");
    // With its own click listener, the preview handles taps itself, and noop does nothing with
    // them.
    view = Utils.findRequiredView(source, R.id.profile_photo_ready, "field 'profilePhoto' and method 'noop'");
    target.profilePhoto = Utils.castView(view, R.id.profile_photo_ready, "field 'profilePhoto'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.noop();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_photo, "field 'cancelPhoto' and method 'setEmptyPhoto'");
    target.cancelPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setEmptyPhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip, "field 'skip' and method 'skip'");
    target.skip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.skip();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
    // next is cast to TextView because setNextEnabled changes its text color as well as its
    // background.
    target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  /**
   * Nothing is released on unbind; fields and listeners stay set.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
