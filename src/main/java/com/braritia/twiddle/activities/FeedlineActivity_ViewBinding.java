/*
 * Connects FeedlineActivity's nav_bar field to the BottomNavigationView with id nav_view, and
 * fails at bind time if that view is missing or of another type.
 */
package com.braritia.twiddle.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.braritia.twiddle.R;

public class FeedlineActivity_ViewBinding implements Unbinder {
    public FeedlineActivity_ViewBinding(FeedlineActivity target, View source) {
        target.nav_bar = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'nav_bar'", BottomNavigationView.class);
    }

    @Override
    public void unbind() {
    }
}
