/*
 * Generated view binding for PostInfoFragment: the constructor fills its fields from the inflated
 * sheet and wires taps, sending the follow view to follow() and both the profile photo and the
 * profile name to openProfile(). Every click goes through DebouncingOnClickListener, which drops
 * repeat taps that come in quick succession.
 */
package com.braritia.twiddle.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class PostInfoFragment_ViewBinding implements Unbinder {
    public PostInfoFragment_ViewBinding(PostInfoFragment target, View source) {
        View view;
        target.sounds = Utils.findRequiredViewAsType(source, R.id.sounds, "field 'sounds'", RecyclerView.class);
        // Bound as a plain View, since the fragment only toggles its visibility.
        target.loadingView = Utils.findRequiredView(source, R.id.progress, "field 'loadingView'");
        // A view that is both a field and a click target is looked up once, cast to its field
        // type, and then given its listener.
        view = Utils.findRequiredView(source, R.id.follow_user, "field 'follow' and method 'follow'");
        target.follow = Utils.castView(view, R.id.follow_user, "field 'follow'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.follow();
            }
        });
        view = Utils.findRequiredView(source, R.id.profile_photo, "field 'profilePhoto' and method 'openProfile'");
        target.profilePhoto = Utils.castView(view, R.id.profile_photo, "field 'profilePhoto'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openProfile();
            }
        });
        view = Utils.findRequiredView(source, R.id.profile_name, "field 'profileName' and method 'openProfile'");
        target.profileName = Utils.castView(view, R.id.profile_name, "field 'profileName'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openProfile();
            }
        });
        // Only looked up here; bindViews sets its text from the post.
        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
