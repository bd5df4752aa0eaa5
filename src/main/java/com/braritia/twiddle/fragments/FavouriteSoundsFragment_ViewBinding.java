/*
 * Looks up the sound list, the loading view, the Lottie animation and the empty layout by id, and
 * stores them in the fragment's package-private fields.
 */
package com.braritia.twiddle.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.braritia.twiddle.R;
import com.braritia.twiddle.views.LoadingView;

/**
 * Fills the four view fields read by onResume() and its data callback. They are null before
 * ButterKnife.bind runs in onViewCreated.
 */
public class FavouriteSoundsFragment_ViewBinding implements Unbinder
{
    public FavouriteSoundsFragment_ViewBinding(FavouriteSoundsFragment target, View source)
    {
        // Each lookup is a required one, so a layout missing one of these ids throws during bind
        // instead of leaving a field null.
        target.sounds = Utils.findRequiredViewAsType(source, R.id.list, "field 'sounds'", RecyclerView.class);

        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingView'", LoadingView.class);
        target.animation = Utils.findRequiredViewAsType(source, R.id.animation, "field 'animation'", LottieAnimationView.class);
        target.noSoundsLayout = Utils.findRequiredView(source, R.id.no_sounds_layout, "field 'noSoundsLayout'");
    }

    /**
     * Nothing is cleared here, so the fields still hold their views after unbind.
     */
    @Override
    public void unbind() {
    }
}
