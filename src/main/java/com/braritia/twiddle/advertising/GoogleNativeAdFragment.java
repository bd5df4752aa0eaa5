/*
 * Shows one Google native ad inside its own fragment. onCreateView inflates the ad layout and
 * binds the views. onViewCreated registers those views as the ad's asset views, then starts an
 * AdLoader request on a single background thread. The loaded ad and any failure are posted back
 * through a Handler, and populateAdView fills the asset views and sets adBound. nativeAd,
 * nativeAdView and adBound are shared between that delivery path and onResume, which binds a
 * stored ad that could not be shown on arrival.
 */
package com.braritia.twiddle.advertising;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.braritia.twiddle.R;
import com.braritia.twiddle.views.LoadingView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleNativeAdFragment extends Fragment {
	MediaView mediaView;
	TextView advertiser;
	TextView bodyName;
	TextView callToAction;
	ImageView adPhoto;
	TextView adHeadline;
	View adAttribution;
	LoadingView loadingView;

	private UnifiedNativeAd nativeAd;
	private UnifiedNativeAdView nativeAdView;

	public static GoogleNativeAdFragment newInstance(int position) {
		GoogleNativeAdFragment fragment = new GoogleNativeAdFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Set after a successful bind, so onResume never binds the same ad a second time.
	 */
	private boolean adBound = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ad_unified, container, false);
		// Fills the view fields through GoogleNativeAdFragment_ViewBinding, so mediaView is set by
		// the next line.
		ButterKnife.bind(this, v);
		mediaView.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Binds here only when an ad has already arrived, the view exists and no earlier bind
		// succeeded.
		if (!adBound && nativeAd != null && nativeAdView != null) {
			populateAdView(nativeAd, nativeAdView);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The asset views are registered before any ad arrives; populateAdView reads them back
		// through the adView getters and ends with setNativeAd, which relies on these
		// registrations.
		nativeAdView = view.findViewById(R.id.ad_view);
		nativeAdView.setMediaView(mediaView);
		nativeAdView.setHeadlineView(adHeadline);
		nativeAdView.setBodyView(bodyName);
		nativeAdView.setCallToActionView(callToAction);
		nativeAdView.setIconView(adPhoto);
		nativeAdView.setAdvertiserView(advertiser);
		super.onViewCreated(view, savedInstanceState);

		// Created in onViewCreated on the main thread, so work posted to it runs on the main
		// thread.
		Handler handler = new Handler();

		AdLoader.Builder adBuilder = new AdLoader.Builder(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// Posted through the handler so nativeAd and the views are touched on the main thread.
		adBuilder.forUnifiedNativeAd(unifiedNativeAd -> handler.post(() -> {
			nativeAd = unifiedNativeAd;
			// Delivery is skipped when loadingView is null or isDetached() is true. nativeAd is still
			// stored, so onResume can bind it later.
			if (loadingView != null && !isDetached()) {
				populateAdView(nativeAd, nativeAdView);
			}
		}));
		adBuilder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// A failure is also posted to the main thread, where the loading view is stopped
				// and the error code sent to Crashlytics.
				handler.post(() -> {
					loadingView.setLoading(false);
					Crashlytics.logException(new Exception("Feedline Native ad failed:" + errorCode));
				});
			}
		});
		NativeAdOptions.Builder mediaOptionsBuilder = new NativeAdOptions.Builder();
		mediaOptionsBuilder.a(2);
		mediaOptionsBuilder.c(3);
		adBuilder.withNativeAdOptions(mediaOptionsBuilder.build());

		final AdLoader adLoader = adBuilder.build();
		// The load is started on a one-thread executor; shutdown lets that queued task finish and
		// then ends the thread.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> adLoader.loadAd(AdUtils.buildAdRequest()));
		executor.shutdown();
	}

	private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
		// Returns without binding, which leaves adBound false so that a later onResume can retry.
		if (getActivity() == null || isDetached()) return;
		loadingView.setLoading(true);
		adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		adView.getCallToActionView().setVisibility(View.VISIBLE);
		((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
		adAttribution.setVisibility(View.VISIBLE);
		NativeAd.Image icon = nativeAd.getIcon();

		// A missing icon or advertiser becomes INVISIBLE rather than GONE, so the layout keeps its
		// space.
		if (icon == null) {
			adView.getIconView().setVisibility(View.INVISIBLE);
		} else {
			Glide.with(this)
					.load(icon.getDrawable())
					.apply(new RequestOptions().circleCrop())
					.into((ImageView) adView.getIconView());
			adView.getIconView().setVisibility(View.VISIBLE);
		}
		if (nativeAd.getAdvertiser() == null) {
			adView.getAdvertiserView().setVisibility(View.INVISIBLE);
		} else {
			((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
			adView.getAdvertiserView().setVisibility(View.VISIBLE);
		}

		// setNativeAd runs only after every asset view holds its content, and adBound is set only
		// when this point is reached.
		adView.setNativeAd(nativeAd);
		adBound = true;
	}
}
