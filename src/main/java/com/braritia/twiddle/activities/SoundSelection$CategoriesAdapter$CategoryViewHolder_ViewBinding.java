/*
 * Looks up the category image and title views inside one category row by id and stores them in the
 * holder's fields; findRequiredViewAsType throws if either view is missing or has another type.
 */
package com.braritia.twiddle.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class SoundSelection$CategoriesAdapter$CategoryViewHolder_ViewBinding implements Unbinder {
  public SoundSelection$CategoriesAdapter$CategoryViewHolder_ViewBinding(
      SoundSelection.CategoriesAdapter.CategoryViewHolder target, View source) {
    target.image = Utils.findRequiredViewAsType(source, R.id.sound_category_image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.sound_category_title, "field 'title'", TextView.class);
  }

  /**
   * Nothing is released here, so the holder keeps its view references after unbind().
   */
  @Override
  public void unbind() {
  }
}
