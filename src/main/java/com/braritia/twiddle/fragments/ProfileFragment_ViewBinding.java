/*
 * Binds ProfileFragment's views from the inflated layout: each field is looked up by id, cast when
 * a type is given, and assigned to the target. The settings view is both stored and wired to
 * openSettings, while the back view is only wired to back. Both listeners are
 * DebouncingOnClickListener instances, which drop a repeat tap that arrives before the first is
 * handled. Any id missing from the layout makes its lookup throw, with the description string
 * naming the field and method.
 */
package com.braritia.twiddle.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class ProfileFragment_ViewBinding implements Unbinder {

    public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
       // Field names differ from ids, e.g. name uses R.id.profile_name and follow uses
       // R.id.profile_follows; a renamed view id must change here too.
       target.name = Utils.findRequiredViewAsType(source,  R.id.profile_name, "field 'name'", TextView.class);
       target.description = Utils.findRequiredViewAsType(source,  R.id.profile_description, "field 'description'", TextView.class);
       target.username = Utils.findRequiredViewAsType(source,  R.id.profile_username, "field 'username'", TextView.class);
       target.videos = Utils.findRequiredViewAsType(source,  R.id.profile_videos, "field 'videos'", TextView.class);
       target.following = Utils.findRequiredViewAsType(source,  R.id.profile_following, "field 'following'", TextView.class);
       target.followers = Utils.findRequiredViewAsType(source,  R.id.profile_followers, "field 'followers'", TextView.class);
       target.message = Utils.findRequiredView(source,  R.id.message, "field 'message'");
       target.profile_settings = Utils.findRequiredView(source,  R.id.profile_settings, "field 'profile_settings'");
       target.profile_photo = Utils.findRequiredViewAsType(source,  R.id.profile_photo, "field 'profile_photo'", ImageView.class);
       target.follow = Utils.findRequiredView(source,  R.id.profile_follows, "field 'follow'");
       target.follow_text = Utils.findRequiredViewAsType(source,  R.id.follow_text, "field 'follow_text'", TextView.class);
       target.scrollView = Utils.findRequiredViewAsType(source,  R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
        View view;
        // The description names both a field and a method because this one view serves both.
        view = Utils.findRequiredView(source,  R.id.settings, "field 'settings' and method 'openSettings'");
        target.settings = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
              target.openSettings();
            }
        });
       target.videosNumberLayout = Utils.findRequiredView(source,  R.id.videos_number_layout, "field 'videosNumberLayout'");
       target.followingNumberLayout = Utils.findRequiredView(source,  R.id.following_number_layout, "field 'followingNumberLayout'");
       target.followersNumberLayout = Utils.findRequiredView(source,  R.id.followers_number_layout, "field 'followersNumberLayout'");
       target.followPlusSign = Utils.findRequiredView(source,  R.id.follow_plus_sign, "field 'followPlusSign'");
       target.more = Utils.findRequiredView(source,  R.id.more, "field 'more'");

        // back has no field; this view is used only to attach the listener.
        view = Utils.findRequiredView(source,  R.id.back, "method 'back'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    /**
     * Has no body, so unbinding leaves every field and both listeners set.
     */
    @Override
    public void unbind() {
    }
}
