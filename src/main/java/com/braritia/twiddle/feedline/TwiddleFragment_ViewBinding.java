package com.braritia.twiddle.feedline;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.google.android.exoplayer2.ui.g_2;
import com.braritia.twiddle.R;

/**
 * Fills the five view fields of TwiddleFragment from source by id. They stay null until
 * ButterKnife.a runs in a(View, Bundle).
 */
public class TwiddleFragment_ViewBinding implements Unbinder
{
    public TwiddleFragment_ViewBinding(TwiddleFragment target, View source)
    {
        target.play = c_2.b(source, R.id.play, "field 'play'", ImageView.class);
        target.progressBar = c_2.b(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.loadingLayout = c_2.a(source, R.id.loading_layout, "field 'loadingLayout'");
        target.player = c_2.b(source, R.id.player, "field 'player'", g_2.class);
        target.thumbnail = c_2.b(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    }
}
