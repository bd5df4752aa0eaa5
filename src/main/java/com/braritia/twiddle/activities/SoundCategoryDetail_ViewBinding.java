package com.braritia.twiddle.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.c_2;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.LoadingView;

public class SoundCategoryDetail_ViewBinding implements Unbinder {

    /**
     * Binds loadingView, soundList and title, and routes R.id.back clicks to back(). onCreate uses
     * these fields right after ButterKnife.a, so binding must come first.
     */
    public SoundCategoryDetail_ViewBinding(final SoundCategoryDetail target, View source) {
        target.loadingView = c_2.b(source, R.id.loading, "field 'loadingView'", LoadingView.class);
        target.soundList = c_2.b(source, R.id.sounds_list, "field 'soundList'", RecyclerView.class);
        target.title = c_2.b(source, R.id.title, "field 'title'", TextView.class);
        c_2.a(source, R.id.back, "method 'back'").setOnClickListener(new b_2() {
            public void a(View clicked) {
                target.back();
            }
        });
    }

}
