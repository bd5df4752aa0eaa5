/*
 * Looks up the five required child views of a conversation row by id and assigns them to the
 * matching `ConversationAdapter.ViewHolder` fields. A missing id or a view of the wrong type makes
 * the lookup throw.
 */
package com.braritia.twiddle.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class ConversationAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ConversationAdapter$ViewHolder_ViewBinding(ConversationAdapter.ViewHolder target,
      View source) {
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.profile_photo, "field 'image'", ImageView.class);
    target.lastMessage = Utils.findRequiredViewAsType(source, R.id.last_message, "field 'lastMessage'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.mute = Utils.findRequiredViewAsType(source, R.id.mute, "field 'mute'", ImageView.class);
  }

  /**
   * Does nothing, so the holder's fields keep their view references after unbinding.
   */
  @Override
  public void unbind() {
  }
}
