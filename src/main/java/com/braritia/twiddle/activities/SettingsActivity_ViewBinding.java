/*
 * Sends clicks on R.id.back to SettingsActivity.back(). ButterKnife.bind in onCreate runs this
 * constructor, and findRequiredView throws if activity_settings lacks that view. The debouncing
 * listener ignores repeated taps in one frame.
 */
package com.braritia.twiddle.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class SettingsActivity_ViewBinding implements Unbinder {

    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        Utils.findRequiredView(source, R.id.back, "method 'back'").setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
