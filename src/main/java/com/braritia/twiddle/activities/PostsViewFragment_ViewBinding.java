/*
 * Binds PostsViewFragment's title TextView and sends clicks on R.id.back to close().
 * ButterKnife.bind in onCreateView runs it, and both lookups throw if fragment_posts lacks the
 * view. The debouncing listener ignores a repeated tap within the same frame.
 */
package com.braritia.twiddle.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class PostsViewFragment_ViewBinding implements Unbinder {

    public PostsViewFragment_ViewBinding(final PostsViewFragment target, View source) {

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        Utils.findRequiredView(source, R.id.back, "method 'close'").setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
