/*
 * Extends SoundBrowserAdapter so that a sound chosen in the results is passed to
 * SoundsFragment.deliverSounds, reached through the display runnable, its callback and that
 * callback's search runnable.
 */
package com.braritia.twiddle.fragments;

import android.app.Activity;

import com.braritia.twiddle.adapters.SoundBrowserAdapter;
import com.braritia.twiddle.model.Sound;

import java.util.List;

class SoundsAdapter extends SoundBrowserAdapter {
    final SoundsDisplayRunnable runnable;

    SoundsAdapter(final SoundsDisplayRunnable runnable, final Activity activity, final List<Sound> data, final boolean autoPreview) {
        super(activity, data, autoPreview);
        this.runnable = runnable;
    }

    @Override
    public void applyTrack(final Sound track) {
        runnable.callback.searchRunnable.fragment.deliverSounds(track);
    }
}
