/*
 * Fills SoundEditTest's three slider fields when ButterKnife.bind(activity) runs, looking each one
 * up by id under the given root view. A missing view, or one of another type, fails with the
 * quoted field name in the error, and unbind clears nothing.
 */
package com.braritia.twiddle.test_screens;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.WaveformSlider;

public class SoundEditTest_ViewBinding implements Unbinder {
    public SoundEditTest_ViewBinding(SoundEditTest target, View source) {
        target.slider1 = Utils.findRequiredViewAsType(source, R.id.slider1, "field 'slider1'", WaveformSlider.class);
        target.slider2 = Utils.findRequiredViewAsType(source, R.id.slider2, "field 'slider2'", WaveformSlider.class);
        target.slider3 = Utils.findRequiredViewAsType(source, R.id.slider3, "field 'slider3'", WaveformSlider.class);
    }

    @Override
    public void unbind() {
    }
}
