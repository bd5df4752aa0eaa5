/*
 * Wires RecommendationSoundAdapter.ViewHolder to its row: the constructor finds the name, artist
 * and info views by id and assigns them, failing if one is missing. unbind leaves the fields
 * untouched.
 */
package com.braritia.twiddle.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class RecommendationSoundAdapter$ViewHolder_ViewBinding implements Unbinder {
  public RecommendationSoundAdapter$ViewHolder_ViewBinding(RecommendationSoundAdapter.ViewHolder target,
      View source) {
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'artist'", TextView.class);
    target.info = Utils.findRequiredView(source, R.id.info, "field 'info'");
  }

  @Override
  public void unbind() {
  }
}
