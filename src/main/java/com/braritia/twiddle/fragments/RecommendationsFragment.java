/*
 * Shows a list of ambient-profile recommendations from VideoEditMain.recommendations, with a
 * loading view, an empty-state layout and pull-to-refresh. onResume registers for the current
 * data, and reloadRecommendations resets it and asks for it again. Both callbacks move to the UI
 * thread before showRecommendations switches between the list and the empty state. When remote
 * config enables it, an interstitial ad is created once and shown on every third refresh, if one
 * has loaded. Choosing a profile goes to the attached SoundSelection activity, and tapping a sound
 * opens its info dialog.
 */
package com.braritia.twiddle.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.braritia.twiddle.R;
import com.braritia.twiddle.activities.SoundSelection;
import com.braritia.twiddle.activities.VideoEditMain;
import com.braritia.twiddle.adapters.RecommendationAdapter;
import com.braritia.twiddle.advertising.AdUtils;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.AmbientProfile;
import com.braritia.twiddle.model.SoundCue;
import com.braritia.twiddle.util.AppUtils;

import java.util.List;

public class RecommendationsFragment extends Fragment {

    /**
     * These view fields are set by the generated binding in onViewCreated and stay null until
     * then.
     */
    RecyclerView list;
    View loading;
    View comingSoon;
    LottieAnimationView animationView;
    SwipeRefreshLayout layout;
    View noRecommendationsLayout;
    TextView swipeDownTip;

    /**
     * Set in onAttach only when the host activity implements SoundSelection, and cleared in
     * onDetach, so it can be null when a profile is picked.
     */
    SoundSelection soundSelection;

    /**
     * Counts refreshes while the interstitial flag is on, and goes back to 0 each time the ad is
     * shown.
     */
    int reloadCount = 0;

    // Interstitial Ad
    private InterstitialAd interstitialAd;

    public static RecommendationsFragment newInstance() {
        return new RecommendationsFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, a profile click finds null here and is ignored.
        soundSelection = null;
    }

    @Override public void onResume() {

        if (AppUtils.isRecommendationsEnabled()) {
            // When the data arrives, the loading view is hidden and the list or the empty state is
            // drawn on the UI thread.
            VideoEditMain.recommendations.whenLoaded(new DataCallback<List<AmbientProfile>>() {
                @Override public void onDataAvailable(List<AmbientProfile> ambientProfiles) {
                    // The callback can arrive after the fragment has lost its activity. It stops
                    // here, and also when isDetached() returns true, so no views are touched.
                    if (getActivity() == null || isDetached()) return;
                    getActivity().runOnUiThread(() -> {
                        loading.setVisibility(View.GONE);
                        showRecommendations(ambientProfiles);
                    });
                }
            });
        } else {
            // With recommendations disabled, nothing is requested. playAnimation() is called on the
            // animation view after 800 ms.
            new Handler().postDelayed(() -> animationView.playAnimation(), 800);
        }

        // Create Interstitial Ad that can be shown on re-population
        if (FirebaseRemoteConfig.getInstance().getBoolean("ad_interstitial_in_recommendation") && interstitialAd == null && getContext() != null) {
            // The null check means the ad is built only once per fragment instance, and later
            // resumes reuse it.
            interstitialAd = new InterstitialAd(getContext());
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitialAd.loadAd(AdUtils.buildAdRequest());
            interstitialAd.setAdListener(new AdListener() {
                @Override public void onAdClosed() {
                    // Another ad starts loading as soon as one is dismissed, so isLoaded() can be
                    // true again at a later refresh.
                    interstitialAd.loadAd(AdUtils.buildAdRequest());
                }

                @Override public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Load failures are only logged, and the error code goes into the message;
                    // refreshing carries on without an ad.
                    Crashlytics.logException(new Exception("Interstitial Recommendations app failed to load: " + errorCode));
                }
            });
        }
        super.onResume();
    }

    public void reloadRecommendations() {
        // It returns early when the fragment is detached or before the binding has set loading,
        // because the steps below touch views.
        if (getContext() == null) return;
        if (loading == null) {
            return;
        }
        FirebaseAnalytics.getInstance(getContext()).logEvent("recommendations_refresh", null);
        loading.setVisibility(View.VISIBLE);
        // The order is reset, then start a new load, then register the callback for the result.
        VideoEditMain.recommendations.reset();
        VideoEditMain.loadRecommendations(getContext());
        VideoEditMain.recommendations.whenLoaded(new DataCallback<List<AmbientProfile>>() {
            @Override public void onDataAvailable(List<AmbientProfile> ambientProfiles) {
                // Without an activity the result is dropped; otherwise the swipe spinner is
                // stopped and the list is redrawn.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    layout.setRefreshing(false);
                    showRecommendations(ambientProfiles);
                });
            }
        });

        if (FirebaseRemoteConfig.getInstance().getBoolean("ad_interstitial_in_recommendation")) {
            reloadCount++;
            // Example: refreshes 1 and 2 raise the count to 1 and 2, and refresh 3 makes it 3, so
            // the ad is shown if it has loaded. If it hasn't loaded, the count keeps growing and
            // the ad is shown at the next refresh where it has.
            if (reloadCount > 2 && interstitialAd != null && interstitialAd.isLoaded()) {
                reloadCount = 0;
                interstitialAd.show();
                FirebaseAnalytics.getInstance(getContext()).logEvent("ad_interstitial_in_recommendation", null);
            }
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SoundSelection) {
            soundSelection = (SoundSelection) context;
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recommendations_fragment, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Hide the coming-soon placeholder when recommendations are enabled
        if (AppUtils.isRecommendationsEnabled()) {
            comingSoon.setVisibility(View.GONE);
        }
        layout.setOnRefreshListener(this::reloadRecommendations);
    }

    private void showRecommendations(List<AmbientProfile> ambientProfiles) {
        loading.setVisibility(View.GONE);
        // A null or empty list shows the empty layout and hides both the refresh layout and the
        // swipe tip.
        if (ambientProfiles == null || ambientProfiles.isEmpty()) {
            noRecommendationsLayout.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
            swipeDownTip.setVisibility(View.GONE);
        } else {
            noRecommendationsLayout.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            swipeDownTip.setVisibility(View.VISIBLE);

            // A new adapter is made on every call. It has two callbacks: one returns the chosen
            // profile to the host, and one opens a sound's info.
            list.setAdapter(new RecommendationAdapter(getActivity(), ambientProfiles, new DataCallback<AmbientProfile>() {
                @Override public void onDataAvailable(AmbientProfile ambientProfile) {
                    if (soundSelection != null) {
                        soundSelection.returnRecommendation(ambientProfile);
                    }
                }
            }, new DataCallback<SoundCue>() {
                @Override public void onDataAvailable(SoundCue soundCue) {
                    if (getActivity() == null) return;
                    Bundle bundle = new Bundle();
                    // The sound id and a recommendation flag are logged before the dialog opens.
                    bundle.putString("sound_id", soundCue.sound.getId());
                    bundle.putBoolean("recommendation", true);
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("sound_info_click", bundle);
                    AppUtils.showSoundInfoDialog(getActivity(), soundCue.sound);
                }
            }));
        }
    }
}
