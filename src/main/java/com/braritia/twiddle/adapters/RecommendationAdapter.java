/*
 * Shows recommended sound packs and, when remote config enables it, inserts a native ad row at
 * every second position after the first. `getItemViewType`, `toRecommendationIndex` and
 * `getItemCount` must agree on that layout. Each pack row can be expanded to show its sounds and
 * an apply button, and `expandedPosition` keeps at most one row open. Ad rows load their ad on
 * first bind, cache it by position and rebind. A failed load collapses the row to zero size.
 */
package com.braritia.twiddle.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.braritia.twiddle.R;
import com.braritia.twiddle.advertising.AdRecyclerHolder;
import com.braritia.twiddle.advertising.AdUtils;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.AmbientProfile;
import com.braritia.twiddle.model.SoundCue;
import com.braritia.twiddle.views.RecommendationImages;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Positions counted here include the ad rows, so anything that reads `recommendations` has to go
 * through `toRecommendationIndex`.
 */
public class RecommendationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AmbientProfile> recommendations;
    /**
     * An adapter position, not a list index, and -1 when no row is expanded.
     */
    private int expandedPosition = -1;
    /**
     * Held weakly. Once the context is collected, binding does nothing and apply clicks skip the
     * analytics event.
     */
    private WeakReference<Context> contextRef;
    private DataCallback<SoundCue> soundListener;
    private DataCallback<AmbientProfile> packListener;
    /**
     * Either 2, or 0 when the `ads_in_recommendations` remote config flag is off, which turns off
     * all ad rows.
     */
    private int adInterval = 2;
    /**
     * Loaded ads are keyed by the adapter position of the slot that requested them, and failed
     * slots are recorded by position too.
     */
    private Map<Integer, UnifiedNativeAd> nativeAds = new HashMap<>();
    private List<Integer> failedAdPositions = new ArrayList<>();

    public RecommendationAdapter(Context context, List<AmbientProfile> recommendations,
                                 DataCallback<AmbientProfile> packListener,
                                 DataCallback<SoundCue> soundListener) {
        this.recommendations = recommendations;
        this.soundListener = soundListener;
        this.packListener = packListener;
        this.contextRef = new WeakReference<>(context);
        if (!FirebaseRemoteConfig.getInstance().getBoolean("ads_in_recommendations")) adInterval = 0;
    }

    // Maps an adapter position to a list index by skipping the ad slots before it
    private int toRecommendationIndex(int position) {
        // At interval 2, positions 0, 1, 3, 5 and 7 map to indices 0, 1, 2, 3 and 4, skipping the
        // ads at 2, 4 and 6.
        return adInterval == 0 ? position : position - (position / adInterval);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is never an ad. At interval 2, positions 2, 4 and 6 are ads.
        if (adInterval != 0 && position > 0 && position % adInterval == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View recommendationView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recommendation_layout, parent, false);
            return new ViewHolder(recommendationView);
        } else {
            View adView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_recommendation_item, parent, false);
            return new AdRecyclerHolder(adView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With the context gone, the holder is left with whatever it showed before.
        if (contextRef.get() == null) return;
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final AmbientProfile recommendation = recommendations.get(toRecommendationIndex(position));
            // An empty or null pack name falls back to the generic recommendation string.
            String name = TextUtils.isEmpty(recommendation.name) ? contextRef.get().getString(R.string.recommendation) : recommendation.name;
            viewHolder.name.setText(name);
            // A pack with no sound list shows an empty count.
            viewHolder.numberSounds.setText(recommendation.sounds == null ? "" : String.format(contextRef.get().getString(R.string.number_of_sound), recommendation.sounds.size()));
            viewHolder.apply.setOnClickListener(view -> {
                // The pack listener runs first. The analytics event then records the sound count
                // and sound ids, or 0 and an empty list when the pack has no sounds.
                if (packListener != null) packListener.onDataAvailable(recommendation);
                if (contextRef.get() == null) return;
                Bundle bundle = new Bundle();
                bundle.putInt("sound_count", recommendation.sounds == null ? 0 : recommendation.sounds.size());
                ArrayList<String> soundIds = new ArrayList<>();
                if (recommendation.sounds != null) for (SoundCue sound : recommendation.sounds) soundIds.add(sound.sound.getId());
                bundle.putStringArrayList("sound_list", soundIds);
                FirebaseAnalytics.getInstance(contextRef.get()).logEvent("apply_recommendation_pack", bundle);
            });
            viewHolder.itemView.setOnClickListener(view -> {
                // Tapping the open row closes it, and tapping another row moves the expansion
                // there. With row 1 open, tapping row 3 sets `expandedPosition` to 3 and rebinds
                // rows 1 and 3.
                int lastExpandedPosition = expandedPosition;
                if (lastExpandedPosition != viewHolder.getAdapterPosition()) {
                    expandedPosition = viewHolder.getAdapterPosition();
                } else {
                    expandedPosition = -1;
                }
                if (lastExpandedPosition != -1) notifyItemChanged(lastExpandedPosition);
                if (expandedPosition != -1) notifyItemChanged(expandedPosition);
            });
            // A new inner adapter is built on every bind, so a recycled holder never shows another
            // pack's sounds.
            viewHolder.sounds.setAdapter(new RecommendationSoundAdapter(recommendation.sounds, soundListener));
            // Only the expanded row shows the apply button and sound list, and it hides the expand
            // indicator.
            viewHolder.apply.setVisibility(position == expandedPosition ? View.VISIBLE : View.GONE);
            viewHolder.expand.setVisibility(position == expandedPosition ? View.GONE : View.VISIBLE);
            viewHolder.sounds.setVisibility(position == expandedPosition ? View.VISIBLE : View.GONE);

            if (recommendation.sounds != null && recommendation.sounds.size() > 0) {
                viewHolder.image.setImageNumber(recommendation.sounds.size());
                // The cases fall through. Three sounds load images 3, 2 and 1, two sounds load 2
                // and 1, one sound loads 1, and more than three load no images, though
                // `setImageNumber` still gets the full count.
                switch (recommendation.sounds.size()) {
                    case 3:
                        RequestBuilder<Drawable> request = Glide.with(contextRef.get()).load(recommendation.sounds.get(2).sound.imageUrl);
                        request.transition(DrawableTransitionOptions.withCrossFade());
                        request.into(viewHolder.image.getImage3());
                    case 2:
                        request = Glide.with(contextRef.get()).load(recommendation.sounds.get(1).sound.imageUrl);
                        request.transition(DrawableTransitionOptions.withCrossFade());
                        request.into(viewHolder.image.getImage2());
                    case 1:
                        request = Glide.with(contextRef.get()).load(recommendation.sounds.get(0).sound.imageUrl);
                        request.transition(DrawableTransitionOptions.withCrossFade());
                        request.into(viewHolder.image.getImage1());
                }
            }
        } else {
            AdRecyclerHolder adHolder = (AdRecyclerHolder) holder;
            // A slot whose ad failed is hidden and shrunk to 0 by 0, so it leaves no gap.
            if (failedAdPositions.contains(adHolder.getAdapterPosition())) {
                adHolder.itemView.setVisibility(View.GONE);
                adHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            } else {
                adHolder.itemView.setVisibility(View.VISIBLE);
                // Other slots get full width and content height back, which undoes the collapse on
                // a recycled holder.
                adHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // A cached ad is bound right away. Otherwise a load starts, and its result comes
                // back through a rebind of this position.
                if (nativeAds.containsKey(adHolder.getAdapterPosition())) {
                    AdUtils.bindAdView(contextRef.get(), nativeAds.get(adHolder.getAdapterPosition()), adHolder, false, true);
                } else {
                    AdRequest adRequest = AdUtils.buildAdRequest();
                    AdLoader.Builder builder = new AdLoader.Builder(contextRef.get(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    builder.forUnifiedNativeAd(nativeAd -> {
                        // The ad is stored under the slot's position it was requested for. The
                        // rebind then picks it up from the cache.
                        nativeAds.put(position, nativeAd);
                        notifyItemChanged(position);
                    });
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // The failure is recorded under this position before the rebind, so
                            // the next bind collapses the row.
                            failedAdPositions.add(position);
                            notifyItemChanged(position);
                            Crashlytics.logException(new Exception("Native ad failed to load with error code:" + errorCode));
                        }
                    });
                    builder.withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder().build());
                    builder.build().loadAd(adRequest);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        int adCount = 0;
        // Ads are added only when there are more recommendations than the interval, and only
        // those with a recommendation after them. 4 recommendations at interval 2 give 2 ads and
        // 6 rows, 5 give 3 ads and 8 rows, while 2 recommendations give no ads.
        if (recommendations.size() > 0 && adInterval > 0 && recommendations.size() > adInterval) {
            // At interval 2 the divisor is 1, so the ad count is the recommendation count minus 2.
            adCount = (recommendations.size() - 2) / (adInterval - 1);
        }
        return recommendations.size() + adCount;
    }

    /**
     * `ButterKnife.bind` fills these fields through the matching view binding class.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        TextView numberSounds;

        View apply;

        RecommendationImages image;

        RecyclerView sounds;

        View expand;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
