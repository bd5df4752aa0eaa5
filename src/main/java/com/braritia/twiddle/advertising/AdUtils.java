package com.braritia.twiddle.advertising;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.braritia.twiddle.AppSession;
import com.braritia.twiddle.R;
import com.braritia.twiddle.util.AppUtils;

import java.text.ParseException;

/**
 * Static helpers for building native ad requests and binding ads into list item holders.
 */
public class AdUtils {
	/**
	 * Build a google native ad request that include the user location and data
	 */
	public static AdRequest buildAdRequest() {
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		// Location is attached only when the session has one.
		if (AppSession.getInstance().location != null)
			adRequestBuilder.setLocation(AppSession.getInstance().location);

		int gender = 0;
		if (!TextUtils.isEmpty(AppSession.getInstance().token))
			if (AppSession.getInstance().token.equals("male"))
				gender = 1;
			else if (AppSession.getInstance().token.equals("female"))
				gender = 2;

		// A birthday that fails to parse is logged and left out. The request is still built
		// without it.
		if (!TextUtils.isEmpty(AppSession.getInstance().dateString)) {
			try {
				adRequestBuilder.setBirthday(AppSession.getInstance().getDate());
			} catch (ParseException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		adRequestBuilder.setGender(gender);
		return adRequestBuilder.build();
	}

	/**
	 * Bind the google native ad views by attaching the ad assets to the adapter item views
	 */
	public static void bindAdView(final Context context, final UnifiedNativeAd nativeAd, AdRecyclerHolder holder, boolean useLogo, boolean useCallToAction) {
		// holder.itemView must be a UnifiedNativeAdView, otherwise this cast throws
		// ClassCastException.
		UnifiedNativeAdView adView = (UnifiedNativeAdView) holder.itemView;
		holder.headline.setText(nativeAd.getHeadline());
		adView.setHeadlineView(holder.headline);

		holder.body.setText(nativeAd.getBody());
		adView.setBodyView(holder.body);

		// A missing logo or empty call-to-action is hidden with GONE and never registered, so the
		// ad has no view for that asset. A present one is shown again, as the holder may have
		// hidden it for an earlier ad.
		if (useLogo) {
			ImageView logo = holder.itemView.findViewById(R.id.ad_logo);
			if (nativeAd.getIcon() != null) {
				RequestBuilder<Drawable> logoRequest = Glide.with(context)
						.load(nativeAd.getIcon().getDrawable())
						.apply(new RequestOptions()
								.placeholder(R.drawable.rectangle_placeholder_grey)
								.transform(new CenterCrop(), new RoundedCorners((int) AppUtils.dpToPx(4, context))));
				logoRequest.transition(new DrawableTransitionOptions().crossFade());
				logoRequest.into(logo);
				logo.setVisibility(View.VISIBLE);
				adView.setIconView(logo);
			} else {
				logo.setVisibility(View.GONE);
			}
		}

		if (useCallToAction) {
			TextView callToAction = holder.itemView.findViewById(R.id.ad_call_to_action);
			if (!TextUtils.isEmpty(nativeAd.getCallToAction())) {
				callToAction.setText(nativeAd.getCallToAction());
				callToAction.setVisibility(View.VISIBLE);
				adView.setCallToActionView(callToAction);
			} else {
				callToAction.setVisibility(View.GONE);
			}
		}

		// The media view is registered and filled on every bind. setNativeAd comes last, after
		// every asset view is registered.
		adView.setMediaView(holder.image);
		holder.image.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.image.setMediaContent(nativeAd.getMediaContent());

		adView.setNativeAd(nativeAd);
	}
}
