package com.braritia.twiddle.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.c_2;

import com.braritia.twiddle.R;

public class PostsViewFragment_ViewBinding implements Unbinder {

    /**
     * Binds title from R.id.title and routes clicks on R.id.back to close().
     */
    public PostsViewFragment_ViewBinding(final PostsViewFragment target, View source) {

        target.title = c_2.b(source, R.id.title, "field 'title'", TextView.class);
        c_2.a(source, R.id.back, "method 'close'").setOnClickListener(new b_2() {
            public void a(View clicked) {
                target.close();
            }
        });
    }

}
