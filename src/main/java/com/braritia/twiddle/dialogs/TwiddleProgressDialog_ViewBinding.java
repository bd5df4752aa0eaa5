/*
 * Assigns the title, description and Lottie progress views to TwiddleProgressDialog's fields when
 * its onCreate calls ButterKnife.bind, failing at bind time if an id is missing or has another
 * type.
 */
package com.braritia.twiddle.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.braritia.twiddle.R;

public class TwiddleProgressDialog_ViewBinding implements Unbinder {
    public TwiddleProgressDialog_ViewBinding(TwiddleProgressDialog target, View source) {
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
        target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionText'", TextView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", LottieAnimationView.class);
    }

    public void unbind() {
    }
}
