package com.braritia.twiddle.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.c_2;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.LoadingView;

/**
 * Binds the list and progress views by id and sends taps on the back view to back().
 */
public class NotificationsFragment_ViewBinding implements Unbinder {
    public NotificationsFragment_ViewBinding(NotificationsFragment target, View source) {
        target.recyclerView = c_2.b(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
        target.loadingView = c_2.b(source, R.id.progress, "field 'loadingView'", LoadingView.class);
        View view;
        // The back view is not kept in a field; only its click is routed.
        view = c_2.a(source, R.id.back, "method 'back'");
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View p0) {
                target.back();
            }
        });
    }
}
