/*
 * Binds ProfileEditFragment's views: the constructor looks up each id in the inflated layout,
 * casts it where a type is given and assigns the field. It then wires the back view to
 * target.back() through a DebouncingOnClickListener.
 */
package com.braritia.twiddle.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class ProfileEditFragment_ViewBinding implements Unbinder {

    public ProfileEditFragment_ViewBinding(final ProfileEditFragment target, View source) {
        // A missing id makes its lookup throw with the description string naming the field;
        // description maps to R.id.about and edit_photo maps to R.id.upload_photo.
        target.name = Utils.findRequiredViewAsType(source,  R.id.name, "field 'name'", AppCompatEditText.class);
        target.description = Utils.findRequiredViewAsType(source,  R.id.about, "field 'description'", AppCompatEditText.class);
        target.username = Utils.findRequiredViewAsType(source,  R.id.username, "field 'username'", AppCompatEditText.class);
        target.profile_photo = Utils.findRequiredViewAsType(source,  R.id.profile_photo, "field 'profile_photo'", ImageView.class);
        target.scrollView = Utils.findRequiredViewAsType(source,  R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
        target.edit_photo = Utils.findRequiredView(source,  R.id.upload_photo, "field 'edit_photo'");
        target.save = Utils.findRequiredView(source,  R.id.save, "field 'save'");

        View view;
        view = Utils.findRequiredView(source,  R.id.back, "method 'back'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    /**
     * Has no body, so unbinding leaves the fields and the back listener set.
     */
    @Override
    public void unbind() {
    }
}
