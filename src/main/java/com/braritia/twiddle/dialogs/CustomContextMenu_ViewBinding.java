/*
 * Finds the menu list, title and cancel views in the sheet's layout. It assigns the first two to
 * CustomContextMenu's fields and wires cancel to its cancel method.
 */
package com.braritia.twiddle.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class CustomContextMenu_ViewBinding implements Unbinder {
  public CustomContextMenu_ViewBinding(CustomContextMenu target, View source) {
    target.menuList = Utils.findRequiredViewAsType(source, R.id.menu_list, "field 'menuList'", RecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
    // The debouncing listener ignores a tap that comes right behind another, so a double tap calls
    // cancel once.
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
