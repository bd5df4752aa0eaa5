package com.braritia.twiddle.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.i_2;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

/**
 * Binds the layout views by id; note that description maps to R.id.about. The back view calls
 * back() through a debouncing listener, which drops rapid repeat taps.
 */
public class ProfileEditFragment_ViewBinding implements Unbinder {

    public ProfileEditFragment_ViewBinding(final ProfileEditFragment target, View source) {
        target.name = Utils.b(source,  R.id.name, "field 'name'", i_2.class);
        target.description = Utils.b(source,  R.id.about, "field 'description'", i_2.class);
        target.username = Utils.b(source,  R.id.username, "field 'username'", i_2.class);
        target.profile_photo = Utils.b(source,  R.id.profile_photo, "field 'profile_photo'", ImageView.class);
        target.scrollView = Utils.b(source,  R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
        target.edit_photo = Utils.findRequiredView(source,  R.id.upload_photo, "field 'edit_photo'");
        target.save = Utils.findRequiredView(source,  R.id.save, "field 'save'");

        View view;
        view = Utils.findRequiredView(source,  R.id.back, "method 'back'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void a(View p0) {
                target.back();
            }
        });
    }
}
