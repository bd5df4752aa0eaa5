/*
 * Assigns the three view fields of AdRecyclerHolder by id from the row view. It uses required
 * lookups, which fail when a view is missing or of another type.
 */
package com.braritia.twiddle.advertising;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.formats.MediaView;
import com.braritia.twiddle.R;

public class AdRecyclerHolder_ViewBinding implements Unbinder {

    public AdRecyclerHolder_ViewBinding(AdRecyclerHolder target, View source) {
        target.headline = Utils.findRequiredViewAsType(source, R.id.ad_headline, "field 'headline'", TextView.class);
        target.body = Utils.findRequiredViewAsType(source, R.id.ad_body, "field 'body'", TextView.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.ad_image, "field 'image'", MediaView.class);
    }

    /**
     * Clears nothing, so the holder keeps its view references.
     */
    @Override
    public void unbind() {
    }
}
