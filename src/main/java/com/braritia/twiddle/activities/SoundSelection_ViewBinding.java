/*
 * Connects SoundSelection to its layout. It finds the pager, tabs, search container and category
 * list by id, then sends close-button taps to cancel, search-bar focus changes to onSearchFocus,
 * and every text change to onTextChanges. The text watcher is kept in a field, and unbind leaves
 * all listeners attached.
 */
package com.braritia.twiddle.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.braritia.twiddle.R;

public class SoundSelection_ViewBinding implements Unbinder {
  public SoundSelection_ViewBinding(final SoundSelection target, View source) {
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.searchContainer = Utils.findRequiredViewAsType(source, R.id.search_container, "field 'searchContainer'", FrameLayout.class);
    target.categories = Utils.findRequiredViewAsType(source, R.id.categories, "field 'categories'", RecyclerView.class);

    View view = Utils.findRequiredView(source, R.id.close, "method 'cancel'");
    // The debouncing listener drops a repeat click that arrives before the first one is handled,
    // so one tap runs cancel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cancel();
      }
    });
    // One view receives both the focus listener and the text watcher. The cast below requires
    // search_bar to be a TextView or a subclass.
    view = Utils.findRequiredView(source, R.id.search_bar, "method 'onSearchFocus' and method 'onTextChanges'");
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.onSearchFocus(hasFocus);
      }
    });
    searchWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Fires after each edit and passes the full current text, not just the changed range.
        target.onTextChanges(text);
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(searchWatcher);
  }

  private TextWatcher searchWatcher;

  @Override
  public void unbind() {
  }
}
