/*
 * Looks up the views of a recommendation row by id and assigns them to the
 * `RecommendationAdapter.ViewHolder` fields. `apply` and `expand` are taken as plain views, and
 * the others are cast to `TextView`, `RecommendationImages` or `RecyclerView`. A missing id or a
 * wrong type makes the lookup throw.
 */
package com.braritia.twiddle.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.RecommendationImages;

public class RecommendationAdapter$ViewHolder_ViewBinding implements Unbinder {
  public RecommendationAdapter$ViewHolder_ViewBinding(RecommendationAdapter.ViewHolder target,
      View source) {
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.numberSounds = Utils.findRequiredViewAsType(source, R.id.number_of_sounds, "field 'numberSounds'", TextView.class);
    target.apply = Utils.findRequiredView(source, R.id.apply, "field 'apply'");
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", RecommendationImages.class);
    target.sounds = Utils.findRequiredViewAsType(source, R.id.sounds, "field 'sounds'", RecyclerView.class);
    target.expand = Utils.findRequiredView(source, R.id.expand, "field 'expand'");
  }

  /**
   * Does nothing, so the holder's fields keep their view references after unbinding.
   */
  @Override
  public void unbind() {
  }
}
