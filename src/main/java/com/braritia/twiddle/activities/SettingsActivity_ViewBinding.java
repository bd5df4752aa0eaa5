package com.braritia.twiddle.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.c_2;

import com.braritia.twiddle.R;

public class SettingsActivity_ViewBinding implements Unbinder {

    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        // Routes clicks on R.id.back to back(), which goes through onBackPressed.
        c_2.a(source, R.id.back, "method 'back'").setOnClickListener(new b_2() {
            public void a(View clicked) {
                target.back();
            }
        });
    }

}
