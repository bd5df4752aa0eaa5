/*
 * Looks up the TextView with id log inside source and assigns it to the activity's log field;
 * unbind does nothing, so the reference stays.
 */
package com.braritia.twiddle.ai;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class AiLocalRecognition_ViewBinding implements Unbinder {
    public AiLocalRecognition_ViewBinding(AiLocalRecognition target, View source) {
        target.log = Utils.findRequiredViewAsType(source, R.id.log, "field 'log'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
