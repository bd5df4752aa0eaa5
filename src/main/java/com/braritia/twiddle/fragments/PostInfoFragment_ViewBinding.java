package com.braritia.twiddle.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.c_2;

import com.braritia.twiddle.R;

/**
 * Binds the sheet's views by id and gives the follow button and both profile views click handlers.
 */
public class PostInfoFragment_ViewBinding implements Unbinder {
    public PostInfoFragment_ViewBinding(PostInfoFragment target, View source) {
        View view;
        target.sounds = c_2.b(source, R.id.sounds, "field 'sounds'", RecyclerView.class);
        // Kept as a plain View because only its visibility changes.
        target.loadingView = c_2.a(source, R.id.progress, "field 'loadingView'");
        // Looked up once, then cast to TextView for the field, and its click calls follow().
        view = c_2.a(source, R.id.follow_user, "field 'follow' and method 'follow'");
        target.follow = c_2.a(view, R.id.follow_user, "field 'follow'", TextView.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View p0) {
                target.follow();
            }
        });
        // The photo and the name both open the poster's profile, so tapping either one works.
        view = c_2.a(source, R.id.profile_photo, "field 'profilePhoto' and method 'openProfile'");
        target.profilePhoto = c_2.a(view, R.id.profile_photo, "field 'profilePhoto'", ImageView.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View p0) {
                target.openProfile();
            }
        });
        view = c_2.a(source, R.id.profile_name, "field 'profileName' and method 'openProfile'");
        target.profileName = c_2.a(view, R.id.profile_name, "field 'profileName'", TextView.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View p0) {
                target.openProfile();
            }
        });
        target.description = c_2.b(source, R.id.description, "field 'description'", TextView.class);
    }
}
