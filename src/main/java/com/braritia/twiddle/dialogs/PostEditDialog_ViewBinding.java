/*
 * Finds the description box and the ok and cancel buttons in the edit sheet's layout. The box goes
 * into PostEditDialog's field, ok calls checkFieldsAndSubmit and cancel calls cancel.
 */
package com.braritia.twiddle.dialogs;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class PostEditDialog_ViewBinding implements Unbinder {
  public PostEditDialog_ViewBinding(PostEditDialog target, View source) {
    target.description = Utils.findRequiredViewAsType(source, R.id.post_description, "field 'description'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ok, "method 'checkFieldsAndSubmit'");
    // Debouncing stops a quick double tap on ok from sending the same edit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkFieldsAndSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
