/*
 * Binds an AIStoryAdapter row's thumbnail ImageView and selection overlay from its view, failing
 * when either id is missing. unbind() clears nothing.
 */
package com.braritia.twiddle.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class AIStoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  public AIStoryAdapter$ViewHolder_ViewBinding(AIStoryAdapter.ViewHolder holder, View view) {
    holder.thumbnail = Utils.findRequiredViewAsType(view, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    holder.selected = Utils.findRequiredView(view, R.id.selected, "field 'selected'");
  }

  @Override
  public void unbind() {
  }
}
