/*
 * Wires SignUpEmail's layout. It finds each view by id, stores the fields that next, validation
 * and checkAvailability use, and attaches click handlers for the next and back views.
 * ButterKnife.bind in onCreate runs this constructor, so every field is set before any click
 * arrives. Each required lookup throws when the id is absent or the view has a different type.
 */
package com.braritia.twiddle.authentication;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.textfield.TextInputLayout;
import com.braritia.twiddle.R;

public class SignUpEmail_ViewBinding implements Unbinder {

    public SignUpEmail_ViewBinding(SignUpEmail target, View view) {
        target.mUsernameView = Utils.findRequiredViewAsType(view, R.id.username, "field 'mUsernameView'", EditText.class);
        target.mUsernameLayout = Utils.findRequiredViewAsType(view, R.id.username_layout, "field 'mUsernameLayout'", TextInputLayout.class);
        target.mEmailView = Utils.findRequiredViewAsType(view, R.id.email, "field 'mEmailView'", EditText.class);
        target.mEmailLayout = Utils.findRequiredViewAsType(view, R.id.email_layout, "field 'mEmailLayout'", TextInputLayout.class);
        target.mPasswordView = Utils.findRequiredViewAsType(view, R.id.password, "field 'mPasswordView'", EditText.class);
        target.mPasswordLayout = Utils.findRequiredViewAsType(view, R.id.password_layout, "field 'mPasswordLayout'", TextInputLayout.class);
        // The description string names both the field and the method, so a failed lookup reports
        // both uses of this view.
        View button = Utils.findRequiredView(view, R.id.next, "field 'next' and method 'next'");
        target.next = button;
        // DebouncingOnClickListener drops further clicks until the next frame, limiting repeated
        // next calls on top of the enabled flag checked in SignUpEmail.
        button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.next();
            }
        });
        target.nextText = Utils.findRequiredViewAsType(view, R.id.next_text, "field 'nextText'", TextView.class);
        target.nextProgress = Utils.findRequiredViewAsType(view, R.id.next_progress, "field 'nextProgress'", ProgressBar.class);
        target.title = Utils.findRequiredView(view, R.id.title, "field 'title'");
        target.description = Utils.findRequiredView(view, R.id.description, "field 'description'");
        // button is reused for the back button, which is only a click target and is not stored in a
        // field.
        button = Utils.findRequiredView(view, R.id.back, "method 'back'");
        button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
