/*
 * Looks up the ok, cancel and comment-text views in the dialog layout and stores them in
 * CommentEditDialog's fields. It attaches no click handling, which CommentEditDialog sets up
 * itself.
 */
package com.braritia.twiddle.dialogs;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class CommentEditDialog_ViewBinding implements Unbinder {
  public CommentEditDialog_ViewBinding(CommentEditDialog target, View view) {
    target.ok = Utils.findRequiredView(view, R.id.ok, "field 'ok'");
    target.cancel = Utils.findRequiredView(view, R.id.cancel, "field 'cancel'");
    target.comment = Utils.findRequiredViewAsType(view, R.id.comment_text, "field 'comment'", EditText.class);
  }

  @Override
  public void unbind() {
  }
}
