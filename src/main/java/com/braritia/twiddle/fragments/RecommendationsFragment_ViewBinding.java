/*
 * Sets RecommendationsFragment's view fields from its inflated layout by resource id, and sends
 * clicks on the reload view to reloadRecommendations. It must run before the fragment touches any
 * of those fields.
 */
package com.braritia.twiddle.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.braritia.twiddle.R;

public class RecommendationsFragment_ViewBinding implements Unbinder {
  public RecommendationsFragment_ViewBinding(final RecommendationsFragment fragment, View view) {
    // Each lookup throws when the id is missing or the view has the wrong type, and the string
    // names the field in that error.
    fragment.list = Utils.findRequiredViewAsType(view, R.id.list, "field 'list'", RecyclerView.class);
    fragment.loading = Utils.findRequiredView(view, R.id.loading, "field 'loading'");
    fragment.comingSoon = Utils.findRequiredView(view, R.id.layout_comingsoon, "field 'comingSoon'");
    fragment.animationView = Utils.findRequiredViewAsType(view, R.id.animation, "field 'animationView'", LottieAnimationView.class);
    fragment.layout = Utils.findRequiredViewAsType(view, R.id.swipe_layout, "field 'layout'", SwipeRefreshLayout.class);
    fragment.noRecommendationsLayout = Utils.findRequiredView(view, R.id.error_layout, "field 'noRecommendationsLayout'");
    fragment.swipeDownTip = Utils.findRequiredViewAsType(view, R.id.swipe_down_tip, "field 'swipeDownTip'", TextView.class);
    // The reload view isn't kept in a field; it only gets a listener, and
    // DebouncingOnClickListener ignores rapid repeat clicks so that a double tap starts one
    // refresh.
    Utils.findRequiredView(view, R.id.reload, "method 'reloadRecommendations'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.reloadRecommendations();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
