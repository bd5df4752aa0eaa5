package com.braritia.twiddle.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.c_2;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.LoadingView;

public class AIStoryGalleryFragment_ViewBinding implements Unbinder
{
    public AIStoryGalleryFragment_ViewBinding(
            AIStoryGalleryFragment target,
            View source) {

        View view;

        // A click on next calls target.next(), which returns early until videoList has an adapter.
        view = c_2.a(source, R.id.next, "field 'next' and method 'next'");
        target.next = view;
        view.setOnClickListener(new b_2()
        {
            @Override
            public void a(View v)
            {
                target.next();
            }
        });

        target.videoList = c_2.b(source, R.id.video_list, "field 'videoList'", RecyclerView.class);
        target.loadingView = c_2.b(source, R.id.loading, "field 'loadingView'", LoadingView.class);
    }
}
