/*
 * Binds the gallery fragment's three views by id and routes clicks on the next view to next().
 */
package com.braritia.twiddle.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.LoadingView;

public class AIStoryGalleryFragment_ViewBinding implements Unbinder
{
    public AIStoryGalleryFragment_ViewBinding(
            AIStoryGalleryFragment target,
            View source) {

        View view;

        view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
        target.next = view;
        // Clicks go through ButterKnife's debouncing listener, which ignores further clicks until
        // it re-enables itself on a later main-thread post.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.next();
            }
        });

        target.videoList = Utils.findRequiredViewAsType(source, R.id.video_list, "field 'videoList'", RecyclerView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingView'", LoadingView.class);
    }

    /**
     * Nothing is released on unbind, so the fields keep their views.
     */
    @Override
    public void unbind() {
    }
}
