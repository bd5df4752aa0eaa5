/*
 * Connects SignUpName's fields and handlers to the inflated layout when ButterKnife.bind runs in
 * onCreate. The findRequiredView calls throw when an id is missing or a view has the wrong type,
 * so the layout must contain every id used here. Clicks go through DebouncingOnClickListener,
 * which drops rapid repeat taps.
 */
package com.braritia.twiddle.authentication;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.braritia.twiddle.R;

public class SignUpName_ViewBinding implements Unbinder {
  public SignUpName_ViewBinding(final SignUpName target, View source) {
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameView'", EditText.class);
    target.mNameLayout = Utils.findRequiredViewAsType(source, R.id.name_layout, "field 'mNameLayout'", TextInputLayout.class);
    View view;
    // The birthday field has two triggers: a click calls showDialog directly, and gaining focus
    // calls birthdayFocus, which also opens the picker.
    view = Utils.findRequiredView(source, R.id.birthday, "field 'mBirthdayView', method 'showDialog', and method 'birthdayFocus'");
    target.mBirthdayView = Utils.castView(view, R.id.birthday, "field 'mBirthdayView'", EditText.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showDialog();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.birthdayFocus(hasFocus);
      }
    });
    target.mBirthdayPrompt = Utils.findRequiredViewAsType(source, R.id.birthday_prompt, "field 'mBirthdayPrompt'", TextView.class);
    target.mBirthdayLayout = Utils.findRequiredViewAsType(source, R.id.birthday_layout, "field 'mBirthdayLayout'", TextInputLayout.class);
    target.gender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'gender'", Spinner.class);
    // title is kept as a plain View because only its visibility is changed.
    target.title = Utils.findRequiredView(source, R.id.title, "field 'title'");
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "method 'next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
  }

  /**
   * Nothing is cleared on unbind; fields and listeners stay in place.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
