/*
 * Looks up the three required child views of an inflated comment row by id and assigns them to the
 * matching `CommentAdapter.ViewHolder` fields. A missing id or a view of the wrong type makes the
 * lookup throw.
 */
package com.braritia.twiddle.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class CommentAdapter$ViewHolder_ViewBinding implements Unbinder {
  public CommentAdapter$ViewHolder_ViewBinding(CommentAdapter.ViewHolder target, View source) {
    target.comment = Utils.findRequiredViewAsType(source, R.id.comment_text, "field 'comment'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.comment_date, "field 'date'", TextView.class);
    target.profile_photo = Utils.findRequiredViewAsType(source, R.id.comment_photo, "field 'profile_photo'", ImageView.class);
  }

  /**
   * Does nothing, so the holder's fields keep their view references after unbinding.
   */
  @Override
  public void unbind() {
  }
}
