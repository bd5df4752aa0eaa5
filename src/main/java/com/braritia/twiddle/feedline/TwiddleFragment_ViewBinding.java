/*
 * Copies the five views of an inflated feed page into TwiddleFragment's package-private fields,
 * with one id lookup per field, all inside the constructor.
 */
package com.braritia.twiddle.feedline;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.braritia.twiddle.R;

/**
 * Fills the five view fields of TwiddleFragment from source by id. They stay null until
 * ButterKnife.bind runs in onViewCreated.
 */
public class TwiddleFragment_ViewBinding implements Unbinder
{
    /**
     * Each lookup is a required one, so a layout missing any of these ids throws during bind
     * instead of leaving a field null.
     */
    public TwiddleFragment_ViewBinding(TwiddleFragment target, View source)
    {
        target.play = Utils.findRequiredViewAsType(source, R.id.play, "field 'play'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.loadingLayout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loadingLayout'");
        target.player = Utils.findRequiredViewAsType(source, R.id.player, "field 'player'", PlayerView.class);
        target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    }

    /**
     * Nothing is cleared here, so the fields keep their views until the next bind replaces them.
     */
    @Override
    public void unbind() {
    }
}
