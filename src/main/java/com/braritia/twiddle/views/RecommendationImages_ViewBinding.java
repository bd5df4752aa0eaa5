/*
 * Fills RecommendationImages' three image fields from the placeholder1 to placeholder3 ids when
 * ButterKnife.bind(view) runs on it. A missing or wrongly typed view fails with the field name in
 * the error, and unbind clears nothing.
 */
package com.braritia.twiddle.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class RecommendationImages_ViewBinding implements Unbinder {
    public RecommendationImages_ViewBinding(RecommendationImages target, View source) {
        target.image1 = Utils.findRequiredViewAsType(source, R.id.placeholder1, "field 'image1'", ImageView.class);
        target.image2 = Utils.findRequiredViewAsType(source, R.id.placeholder2, "field 'image2'", ImageView.class);
        target.image3 = Utils.findRequiredViewAsType(source, R.id.placeholder3, "field 'image3'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
