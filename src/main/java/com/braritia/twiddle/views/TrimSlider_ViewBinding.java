/*
 * Fills TrimSlider's two handle images, two fade views, slider view and timeline view when
 * ButterKnife.bind(this) runs in initView, looking each one up by id under the slider itself. A
 * missing or wrongly typed view fails with the field name in the error, and unbind clears nothing.
 */
package com.braritia.twiddle.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

import life.knowledge4.videotrimmer.view.TimeLineView;

public class TrimSlider_ViewBinding implements Unbinder {
    public TrimSlider_ViewBinding(TrimSlider target, View source) {
        target.left = Utils.findRequiredViewAsType(source, R.id.left, "field 'left'", ImageView.class);
        target.right = Utils.findRequiredViewAsType(source, R.id.right, "field 'right'", ImageView.class);
        target.left_fade = Utils.findRequiredView(source, R.id.left_fade, "field 'left_fade'");
        target.right_fade = Utils.findRequiredView(source, R.id.right_fade, "field 'right_fade'");
        target.slider = Utils.findRequiredView(source, R.id.slider, "field 'slider'");
        target.timeLineView = Utils.findRequiredViewAsType(source, R.id.timeLineView, "field 'timeLineView'", TimeLineView.class);
    }

    @Override
    public void unbind() {
    }
}
