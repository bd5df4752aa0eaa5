/*
 * Looks up the fragment's progress bar and three sound sliders in the inflated view and assigns
 * them to its fields; ButterKnife.bind in onViewCreated uses this class.
 */
package com.braritia.twiddle.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.VideoProgressBar;
import com.braritia.twiddle.views.WaveformSlider;

public class SoundsEditFragment_ViewBinding implements Unbinder {
    /**
     * Each lookup is required, so a layout missing any of these ids or holding another view type
     * fails here.
     */
    public SoundsEditFragment_ViewBinding(SoundsEditFragment target, View source) {
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", VideoProgressBar.class);
        target.sound1 = Utils.findRequiredViewAsType(source, R.id.sound1, "field 'sound1'", WaveformSlider.class);
        target.sound2 = Utils.findRequiredViewAsType(source, R.id.sound2, "field 'sound2'", WaveformSlider.class);
        target.sound3 = Utils.findRequiredViewAsType(source, R.id.sound3, "field 'sound3'", WaveformSlider.class);
    }

    @Override
    public void unbind() {
    }
}
