/*
 * Assigns each of the eight view fields of GoogleNativeAdFragment by id from the inflated ad
 * layout. It uses required lookups that fail when a view is missing or, for typed ones, of another
 * type. Some ids differ from the field names: advertiser comes from profile_name, bodyName from
 * description and adPhoto from profile_photo.
 */
package com.braritia.twiddle.advertising;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.formats.MediaView;
import com.braritia.twiddle.R;
import com.braritia.twiddle.views.LoadingView;

public class GoogleNativeAdFragment_ViewBinding implements Unbinder {
    public GoogleNativeAdFragment_ViewBinding(GoogleNativeAdFragment target, View source) {
        target.mediaView = Utils.findRequiredViewAsType(source, R.id.ad_media, "field 'mediaView'", MediaView.class);
        target.advertiser = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'advertiser'", TextView.class);
        target.bodyName = Utils.findRequiredViewAsType(source, R.id.description, "field 'bodyName'", TextView.class);
        target.callToAction = Utils.findRequiredViewAsType(source, R.id.call_to_action, "field 'callToAction'", TextView.class);
        target.adPhoto = Utils.findRequiredViewAsType(source, R.id.profile_photo, "field 'adPhoto'", ImageView.class);
        target.adHeadline = Utils.findRequiredViewAsType(source, R.id.ad_headline, "field 'adHeadline'", TextView.class);
        // adAttribution is kept as a plain View, so no type check applies to it.
        target.adAttribution = Utils.findRequiredView(source, R.id.ad_attribution, "field 'adAttribution'");
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingView'", LoadingView.class);
    }

    /**
     * Clears nothing, so the fragment keeps its view references.
     */
    @Override
    public void unbind() {
    }
}
