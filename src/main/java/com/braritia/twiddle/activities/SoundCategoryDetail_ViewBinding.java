/*
 * Attaches SoundCategoryDetail's three views and its back action from the inflated layout. Every
 * lookup goes through findRequiredView, which throws when an id is missing. A layout change that
 * drops R.id.loading, R.id.sounds_list, R.id.title or R.id.back therefore fails at bind time
 * instead of leaving a null field.
 */
package com.braritia.twiddle.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.LoadingView;

public class SoundCategoryDetail_ViewBinding implements Unbinder {

    /**
     * Binds loadingView, soundList and title, and routes R.id.back clicks to back(). onCreate uses
     * these fields right after ButterKnife.bind, so binding must come first.
     */
    public SoundCategoryDetail_ViewBinding(final SoundCategoryDetail target, View source) {
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingView'", LoadingView.class);
        target.soundList = Utils.findRequiredViewAsType(source, R.id.sounds_list, "field 'soundList'", RecyclerView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // The debouncing listener ignores a second tap in the same frame, so back() is not called
        // twice.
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
