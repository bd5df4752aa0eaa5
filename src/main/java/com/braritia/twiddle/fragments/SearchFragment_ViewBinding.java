/*
 * Sets SearchFragment's five view fields from its layout by resource id. Utils throws when a view
 * is missing or has the wrong type, and names the field in the error.
 */
package com.braritia.twiddle.fragments;

import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.braritia.twiddle.R;

public class SearchFragment_ViewBinding implements Unbinder {
  public SearchFragment_ViewBinding(SearchFragment fragment, View view) {
    fragment.searchBar = Utils.findRequiredViewAsType(view, R.id.searchBar, "field 'searchBar'", AutoCompleteTextView.class);
    fragment.back = Utils.findRequiredView(view, R.id.back, "field 'back'");
    fragment.prompt = Utils.findRequiredView(view, R.id.image_prompt, "field 'prompt'");
    // The pager is looked up by the id container, and the tab strip by tabs.
    fragment.mViewPager = Utils.findRequiredViewAsType(view, R.id.container, "field 'mViewPager'", ViewPager.class);
    fragment.tabLayout = Utils.findRequiredViewAsType(view, R.id.tabs, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
  }
}
