/*
 * Copies the five views of SignUpComplete's layout into its fields by id when ButterKnife.bind
 * runs in onCreate. Each lookup throws when its id is absent or the view has another type, and
 * unbind leaves the references in place.
 */
package com.braritia.twiddle.authentication;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.adprogressbarlib.AdCircleProgress;
import com.braritia.twiddle.R;

public class SignUpComplete_ViewBinding implements Unbinder {

    public SignUpComplete_ViewBinding(SignUpComplete target, View view) {
        target.text = Utils.findRequiredView(view, R.id.text, "field 'text'");
        target.progress = Utils.findRequiredViewAsType(view, R.id.progress, "field 'progress'", AdCircleProgress.class);
        target.photo = Utils.findRequiredViewAsType(view, R.id.photo, "field 'photo'", ImageView.class);
        target.photoLayout = Utils.findRequiredView(view, R.id.photo_upload_layout, "field 'photoLayout'");
        target.title = Utils.findRequiredView(view, R.id.title, "field 'title'");
    }

    @Override
    public void unbind() {
    }
}
