/*
 * Binds a chat row's message text, sender avatar, attachment image and time views onto
 * ChatMessageAdapter.ViewHolder, failing when an id is missing. The photo id fills the image
 * field. unbind() releases nothing.
 */
package com.braritia.twiddle.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hendraanggrian.widget.SocialTextView;
import com.braritia.twiddle.R;

public class ChatMessageAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ChatMessageAdapter$ViewHolder_ViewBinding(ChatMessageAdapter.ViewHolder holder,
      View view) {
    holder.message = Utils.findRequiredViewAsType(view, R.id.message, "field 'message'", SocialTextView.class);
    holder.image = Utils.findRequiredViewAsType(view, R.id.photo, "field 'image'", ImageView.class);
    holder.attachement_photo = Utils.findRequiredViewAsType(view, R.id.attachement_photo, "field 'attachement_photo'", ImageView.class);
    holder.time = Utils.findRequiredViewAsType(view, R.id.time, "field 'time'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
