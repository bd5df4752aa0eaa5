package com.braritia.twiddle.authentication;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.app.adprogressbarlib.AdCircleProgress;
import com.braritia.twiddle.R;

/**
 * Assigns each view field of SignUpComplete from an id in the given root view. The strings name
 * the field each id fills.
 */
public class SignUpComplete_ViewBinding implements Unbinder {

    public SignUpComplete_ViewBinding(SignUpComplete target, View view) {
        target.text = c_2.a(view, R.id.text, "field 'text'");
        target.progress = c_2.b(view, R.id.progress, "field 'progress'", AdCircleProgress.class);
        target.photo = c_2.b(view, R.id.photo, "field 'photo'", ImageView.class);
        target.photoLayout = c_2.a(view, R.id.photo_upload_layout, "field 'photoLayout'");
        target.title = c_2.a(view, R.id.title, "field 'title'");
    }
}
