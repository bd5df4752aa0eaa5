/*
 * Binds HomeFragment's package-private view fields to views in its layout by id and routes each
 * clickable view to the matching fragment method through ButterKnife's DebouncingOnClickListener.
 * The fields stay null until this constructor runs; HomeFragment triggers it with ButterKnife.bind
 * at the start of onViewCreated.
 */
package com.braritia.twiddle.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.LoadingView;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * source is the fragment's root view; every lookup below searches within it.
   */
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    View view;
    // findRequiredView throws when the id is absent from source; the quoted text names the field
    // and method for that error.
    view = Utils.findRequiredView(source, R.id.profile_photo_container, "field 'profilePhotoContaienr' and method 'openProfile'");
    target.profilePhotoContaienr = view;
    // Each listener calls the fragment method directly, so those methods run on the main thread
    // when the view is tapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openProfile();
      }
    });
    target.profilePhoto = Utils.findRequiredViewAsType(source, R.id.profile_photo, "field 'profilePhoto'", ImageView.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'profileName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.follow_user, "field 'followBtn' and method 'follow'");
    target.followBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.follow();
      }
    });
    view = Utils.findRequiredView(source, R.id.more, "field 'more' and method 'more'");
    target.more = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.more();
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.video_viewpager, "field 'viewPager'", ViewPager.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingView'", LoadingView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    view = Utils.findRequiredView(source, R.id.like, "field 'like' and method 'switchLike'");
    // castView also checks the type, so a like view that is not an ImageView fails here rather
    // than at first use.
    target.like = Utils.castView(view, R.id.like, "field 'like'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchLike();
      }
    });
    view = Utils.findRequiredView(source, R.id.post_info, "field 'post_info' and method 'openViewsLikes'");
    target.post_info = Utils.castView(view, R.id.post_info, "field 'post_info'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openViewsLikes();
      }
    });
    view = Utils.findRequiredView(source, R.id.info, "field 'info' and method 'openPostInfo'");
    target.info = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openPostInfo();
      }
    });
    target.bottomLayout = Utils.findRequiredView(source, R.id.bottom_info_layout, "field 'bottomLayout'");
    // The comment and share views only get click handlers; HomeFragment has no field for them.
    view = Utils.findRequiredView(source, R.id.comment, "method 'openComments'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openComments();
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.share();
      }
    });
  }

  /**
   * Empty: the click listeners and field references set in the constructor stay in place after
   * unbind.
   */
  @Override
  public void unbind() {
  }
}
