/*
 * Binds the recording screen's views to VideoRecordingFragment fields and routes their clicks and
 * touches to its methods, all inside the constructor. Each lookup is by layout id and fails with
 * the quoted description if the view is missing or has the wrong type, so the layout must contain
 * every id used here. Click handlers go through DebouncingOnClickListener, which drops rapid
 * repeated clicks, while the capture button gets a plain touch listener. unbind does nothing, so
 * the fields keep their values.
 */
package com.braritia.twiddle.fragments;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.braritia.twiddle.R;
import com.braritia.twiddle.camera.TwiddleCameraViewCustom;
import com.braritia.twiddle.views.FlashingText;
import com.braritia.twiddle.views.FocusMarkerLayout;
import com.braritia.twiddle.views.TwiddleProgressBarIntervals;

public class VideoRecordingFragment_ViewBinding implements Unbinder {
  /**
   * source must be the fragment's inflated view; the local view is reused for each widget that
   * needs both a field and a listener.
   */
  public VideoRecordingFragment_ViewBinding(final VideoRecordingFragment target, View source) {
    View view;
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera, "field 'cameraView'", TwiddleCameraViewCustom.class);
    target.focusMarkerLayout = Utils.findRequiredViewAsType(source, R.id.focusMarkerContainer, "field 'focusMarkerLayout'", FocusMarkerLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.videoprogress, "field 'progressBar'", TwiddleProgressBarIntervals.class);
    // The camera switch button is kept as a plain View, and the icon inside it is bound separately
    // as change_camera_image.
    view = Utils.findRequiredView(source, R.id.button_ChangeCamera, "field 'switchCamera' and method 'switchCamera'");
    target.switchCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchCamera();
      }
    });
    // The capture button is looked up once, cast to ImageView for the field, and that same view
    // receives the touch listener.
    view = Utils.findRequiredView(source, R.id.button_capture, "field 'capture' and method 'capture'");
    target.capture = Utils.castView(view, R.id.button_capture, "field 'capture'", ImageView.class);
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // Touch events reach capture directly with no debouncing, so it sees both press and
        // release, and its return value decides whether the event is consumed.
        return target.capture(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_PickFile, "field 'file' and method 'pickVideo'");
    target.file = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_finish, "field 'done' and method 'done'");
    target.done = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.done();
      }
    });
    // The clickable torch area and its icon torch_image are separate fields, so changeFlash can
    // change the icon apart from the button.
    view = Utils.findRequiredView(source, R.id.button_torch, "field 'torch' and method 'changeFlash'");
    target.torch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeFlash();
      }
    });
    target.torch_image = Utils.findRequiredViewAsType(source, R.id.torch_image, "field 'torch_image'", ImageView.class);
    // Same split as the torch: the container calls changeBeautyFilter and beauty_magic_image holds
    // its icon.
    view = Utils.findRequiredView(source, R.id.button_BeautyMagic, "field 'beauty_magic' and method 'changeBeautyFilter'");
    target.beauty_magic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeBeautyFilter();
      }
    });
    target.beauty_magic_image = Utils.findRequiredViewAsType(source, R.id.button_BeautyMagic_image, "field 'beauty_magic_image'", ImageView.class);
    target.change_camera_image = Utils.findRequiredViewAsType(source, R.id.button_ChangeCamera_image, "field 'change_camera_image'", ImageView.class);
    // Both the effect text and the countdown are FlashingText views.
    target.flashingText = Utils.findRequiredViewAsType(source, R.id.effect_text, "field 'flashingText'", FlashingText.class);
    target.countdown = Utils.findRequiredViewAsType(source, R.id.countdown, "field 'countdown'", FlashingText.class);
    target.recordings_list = Utils.findRequiredViewAsType(source, R.id.recordings, "field 'recordings_list'", RecyclerView.class);
    target.recordings_layout = Utils.findRequiredViewAsType(source, R.id.recordings_layout, "field 'recordings_layout'", LinearLayout.class);
    // recording_modes and masks_list are both ViewPagers; masks_list comes from the sound_masks
    // id, with masks_loading as its SpinKitView spinner field.
    target.recording_modes = Utils.findRequiredViewAsType(source, R.id.recording_modes, "field 'recording_modes'", ViewPager.class);
    target.masks_layout = Utils.findRequiredView(source, R.id.masks_layout, "field 'masks_layout'");
    target.masks_loading = Utils.findRequiredViewAsType(source, R.id.masks_loading, "field 'masks_loading'", SpinKitView.class);
    target.masks_list = Utils.findRequiredViewAsType(source, R.id.sound_masks, "field 'masks_list'", ViewPager.class);
    target.ai_loading = Utils.findRequiredView(source, R.id.ai_loading, "field 'ai_loading'");
    target.bottom_layout = Utils.findRequiredView(source, R.id.bottom_layout, "field 'bottom_layout'");
    // trim, feed and back each get a field plus a debounced listener, calling openTrim, discover
    // and discard.
    view = Utils.findRequiredView(source, R.id.trim, "field 'trim' and method 'openTrim'");
    target.trim = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTrim();
      }
    });
    view = Utils.findRequiredView(source, R.id.feed, "field 'feed' and method 'discover'");
    target.feed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.discover();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'discard'");
    target.back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.discard();
      }
    });
    // Photo and name only display; taps are taken by profilePhotoContainer, which calls
    // openProfile.
    target.profilePhoto = Utils.findRequiredViewAsType(source, R.id.profile_photo, "field 'profilePhoto'", ImageView.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'profileName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.profile_photo_container, "field 'profilePhotoContainer' and method 'openProfile'");
    target.profilePhotoContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openProfile();
      }
    });
    // These panels get fields but no listeners.
    target.aiStoryContainer = Utils.findRequiredView(source, R.id.ai_story_container, "field 'aiStoryContainer'");
    target.permissionsPanel = Utils.findRequiredView(source, R.id.permissions_panel, "field 'permissionsPanel'");
    // The grant button has no field; only its click is wired, to requestPermissions.
    view = Utils.findRequiredView(source, R.id.grant_permission, "method 'requestPermissions'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.requestPermissions();
      }
    });
  }

  /**
   * Nothing is cleared here, so fields and listeners set in the constructor remain.
   */
  @Override
  public void unbind() {
  }
}
