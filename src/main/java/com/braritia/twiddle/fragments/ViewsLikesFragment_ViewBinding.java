/*
 * Fills ViewsLikesFragment's list, loading view and count label from the dialog layout when
 * ButterKnife.bind runs in initViews. Each lookup fails with its quoted description if the id is
 * missing or the view has another type.
 */
package com.braritia.twiddle.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.LoadingView;

public class ViewsLikesFragment_ViewBinding implements Unbinder {
  public ViewsLikesFragment_ViewBinding(ViewsLikesFragment target, View source) {
    target.profileList = Utils.findRequiredViewAsType(source, R.id.likes_views_list, "field 'profileList'", RecyclerView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'loadingView'", LoadingView.class);
    target.viewsLikesCount = Utils.findRequiredViewAsType(source, R.id.views_likes_count, "field 'viewsLikesCount'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
