/*
 * Lists Sound tracks with preview, apply, info and favourite controls, and, when enabled, places a
 * native ad row every adInterval positions. getItemViewType decides which positions are ad slots,
 * getItemCount adds the ad rows to the track count, and toTrackPosition maps a row back to its
 * track. Sound rows keep per-sound favourite flags in favoriteStates, and one selected track index
 * decides where the apply button appears. Ad rows load lazily on bind: a loaded ad is cached in
 * nativeAds by position and re-bound, while a failed slot is recorded in hiddenAdPositions and
 * collapsed to zero size.
 */
package com.braritia.twiddle.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.advertising.AdRecyclerHolder;
import com.braritia.twiddle.advertising.AdUtils;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.Sound;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.PreviewPlayer;
import com.braritia.twiddle.util.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundBrowserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Spacing of ad rows; 0 disables ads, and the five-argument constructor sets it to 7 when ads
     * are requested and allowed.
     */
    private int adInterval = 0;

    private List<Sound> tracks;
    /**
     * Track index, not adapter position, of the track last previewed from its image; -1 means none
     * yet.
     */
    private int selectedIndex = -1;
    private Activity activity;
    private boolean autoPreview;

    private DataCallback<Sound> listener;
    private boolean showFavorites;

    /**
     * Favourite flag per sound id, filled from the database on first bind and flipped by the
     * favourite button.
     */
    private Map<String, Boolean> favoriteStates = new HashMap<>();
    /**
     * Loaded native ads keyed by the adapter position they were requested for.
     */
    private Map<Integer, UnifiedNativeAd> nativeAds = new HashMap<Integer, UnifiedNativeAd>();
    /**
     * Adapter positions of ad slots whose load failed; such rows are drawn hidden with zero size.
     */
    private List<Integer> hiddenAdPositions = new ArrayList<>();

    /**
     * Shows favourites and leaves ads off.
     */
    public SoundBrowserAdapter(Activity activity, List<Sound> tracks, boolean autoPreview) {
        this(activity, tracks, autoPreview, true, false);
    }

    // Maps an adapter position to its index in tracks, skipping the ad slots
    private int toTrackPosition (int position) {
        if (adInterval == 0)
            return position;
        return position - position / adInterval;
    }

    public SoundBrowserAdapter(Activity activity, List<Sound> tracks, boolean autoPreview, boolean showFavorites, boolean showAds) {
        this.activity = activity;
        this.autoPreview = autoPreview;
        this.tracks = tracks;
        this.showFavorites = showFavorites;

        // Ads need both the caller's showAds and the remote config flag ads_in_music; otherwise
        // adInterval stays 0 and the list has only sound rows.
        if (showAds && FirebaseRemoteConfig.getInstance().getBoolean("ads_in_music"))
        {
            adInterval = 7;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // every adInterval-th position after the first one holds a native ad
        if(adInterval != 0) {
            if (position > 0 && position % adInterval == 0)
                return 1;
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Passes the sound to the listener when one is set, then logs an apply_track analytics event
     * with its id whether or not a listener exists.
     */
    public void applyTrack(Sound sound) {
        if (listener != null)
            listener.onDataAvailable(sound);
        Bundle params = new Bundle();
        params.putString("sound_id", sound.getId());
        FirebaseAnalytics.getInstance(activity).logEvent("apply_track", params);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates a sound row; every other type inflates the ad row layout with an
        // AdRecyclerHolder.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sound_item_detail, parent, false);
            return new SoundViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_sound_item, parent, false);
            return new AdRecyclerHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Sound sound = tracks.get(toTrackPosition(position));
            SoundViewHolder soundHolder = ((SoundViewHolder) holder);
            // Row tap: without favourites it opens the sound info the way the buy button does.
            // With autoPreview it applies the sound directly; otherwise it acts as a tap on the
            // image, which starts a preview.
            soundHolder.rootView.setOnClickListener(view -> {
                if(!showFavorites) {
                    soundHolder.buyButton.callOnClick();
                    return;
                }
                if (autoPreview)
                    applyTrack(sound);
                else soundHolder.image.callOnClick();
            });
            soundHolder.name.setText(sound.getName());
            soundHolder.description.setText(sound.owner);
            // Favourite state is cached per sound id. Only the first bind of a sound queries the
            // database; later binds reuse the cached value. Until then the heart of the holder's
            // earlier sound is hidden, and an answer for a holder rebound meanwhile is only cached.
            soundHolder.favoriteButton.setVisibility(View.GONE);
            if(!favoriteStates.containsKey(sound.getId())) {
                DatabaseUtilities.loadFavouriteSoundFlag(sound.getId(), new DataCallback<Boolean>() {
                    @Override
                    public void onDataAvailable(Boolean isFavorite)
                    {
                        if (position == soundHolder.getAdapterPosition())
                            updateFavoriteIcon(sound, isFavorite, soundHolder);
                        favoriteStates.put(sound.getId(), isFavorite);
                    }
                });
            } else {
                updateFavoriteIcon(sound, favoriteStates.get(sound.getId()), soundHolder);
            }


            // Image tap: stores this row's track index as selectedIndex, shows the loading bar and
            // toggles the preview through PreviewPlayer. With autoPreview off it also reveals the
            // apply button, so applying is a separate step. Each tap is logged as sound_preview.
            soundHolder.image.setOnClickListener(view -> {
                if(!showFavorites)
                {
                    soundHolder.buyButton.callOnClick();
                    return;
                }
                int prevSelectedIndex = selectedIndex;
                selectedIndex = toTrackPosition(soundHolder.getAdapterPosition());
                if (prevSelectedIndex != -1 && prevSelectedIndex != selectedIndex)
                    notifyItemChanged(prevSelectedIndex);
                soundHolder.loadingBar.setVisibility(View.VISIBLE);
                try {
                    PreviewPlayer.togglePreview(sound, this.activity, soundHolder.loadingBar, soundHolder.pauseButton);
                } catch (IOException e) {
                    UiUtils.showSnackbar(activity.getString(R.string.error_previewing), Gravity.BOTTOM, activity);
                    e.printStackTrace();
                }
                if (!autoPreview)
                    soundHolder.applyButton.setVisibility(View.VISIBLE);
                Bundle params = new Bundle();
                params.putString("sound_id", sound.getId());
                FirebaseAnalytics.getInstance(activity).logEvent("sound_preview", params);
            });
            // Holders are recycled, so the apply button is set both ways on every bind: shown only
            // on the row whose track index equals selectedIndex.
            if (selectedIndex == toTrackPosition(position)) {
                soundHolder.applyButton.setVisibility(View.VISIBLE);
            } else {
                soundHolder.applyButton.setVisibility(View.GONE);
            }
            soundHolder.applyButton.setOnClickListener(view -> {
                applyTrack(sound);
            });

            soundHolder.separator.setVisibility(View.GONE);

            {
                try {
                    // Passes this sound's loading bar and pause button to PreviewPlayer on every
                    // bind. Any exception is logged to Crashlytics rather than interrupting the
                    // bind.
                    PreviewPlayer.updatePreviewView(sound, soundHolder.loadingBar, soundHolder.pauseButton);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            // Buy button opens the sound info dialog after logging sound_info_click with
            // recommendation set to true; row and image taps fall back to it when showFavorites is
            // false.
            soundHolder.buyButton.setOnClickListener(view -> {
                Bundle params = new Bundle();
                params.putString("sound_id", sound.getId());
                params.putBoolean("recommendation", true);
                FirebaseAnalytics.getInstance(activity).logEvent("sound_info_click", params);

                AppUtils.showSoundInfoDialog(activity, sound);
            });

            soundHolder.favoriteButton.setOnClickListener(view -> {

                Bundle params = new Bundle();
                params.putString("sound_id", sound.getId());
                params.putBoolean("user_anonymous", TwiddleApp.isAnonymous());
                FirebaseAnalytics.getInstance(activity).logEvent("favorite_click", params);

                // Anonymous users are sent to sign-in after the click is logged, and the flag is
                // left unchanged.
                if(TwiddleApp.isAnonymous()) {
                    AppUtils.requireSignIn(activity);
                    return;
                }

                // Nothing happens until the flag has been cached, so a tap before the database
                // answer is ignored. Example: a cached false calls addFavouriteSound, stores true
                // and re-binds the row, whose cached branch then shows the filled heart.
                if(favoriteStates.containsKey(sound.getId())) {
                    Boolean isFavorite = favoriteStates.get(sound.getId());

                    if(isFavorite) {
                        DatabaseUtilities.removeFavouriteSound(sound.getId());
                    } else {
                        DatabaseUtilities.addFavouriteSound(sound.getId());
                    }
                    favoriteStates.remove(sound.getId());
                    favoriteStates.put(sound.getId(), !isFavorite);

                    notifyItemChanged(soundHolder.getAdapterPosition());
                }
            });

            // Length in seconds is shown as minutes and seconds only above 60: 125 gives 2' 5",
            // while 60 and 45 give 60" and 45".
            soundHolder.duration.setText(sound.getLength()>60?((int)sound.getLength()/60)+"' "+(int)sound.getLength()%60+"\"":((int)sound.getLength())+"\"");

            // No Glide request is made for a missing or empty imageUrl. Otherwise a grey
            // placeholder shows until the center-cropped, 10dp-rounded image cross-fades in.
            if (sound.imageUrl != null && !sound.imageUrl.equals("")) {
                RequestBuilder<Drawable> request = Glide.with(activity)
                        .load(sound.imageUrl)

                        .apply(new RequestOptions().placeholder(R.drawable.rectangle_placeholder_grey).transform(new Transformation[]{new CenterCrop(), new RoundedCorners((int) AppUtils.dpToPx(10.0f, activity.getApplicationContext()))}));
                request.transition(new DrawableTransitionOptions().crossFade());
                request.into(soundHolder.image);
            }
        } else {
            // A failed slot is collapsed to zero size as well as GONE, so it takes no space in the
            // list.
            if(this.hiddenAdPositions.contains(holder.getAdapterPosition())) {
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
            else {
                // Visible ad slots get full width back, since a recycled ad holder may have been
                // collapsed for a failed slot.
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                if(this.nativeAds.containsKey(holder.getAdapterPosition()))
                    AdUtils.bindAdView(this.activity, this.nativeAds.get(holder.getAdapterPosition()), (AdRecyclerHolder)holder, true, false);
                else {
                    // With no cached ad, a new load starts for this position on each such bind. On
                    // failure the position is added to hiddenAdPositions and re-bound collapsed,
                    // and the error code is reported to Crashlytics.
                    AdRequest adRequest = AdUtils.buildAdRequest();
                    AdLoader.Builder builder = new AdLoader.Builder(this.activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    builder.forUnifiedNativeAd(ad -> {
                        // The ad is stored under the slot's position it was requested for; the
                        // cached-ad branch above reads it on the next bind.
                        SoundBrowserAdapter.this.nativeAds.put(position, ad);
                        SoundBrowserAdapter.this.notifyItemChanged(position);
                    });
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            SoundBrowserAdapter.this.hiddenAdPositions.add(position);
                            SoundBrowserAdapter.this.notifyItemChanged(position);
                            Crashlytics.logException(new Exception("Native ad failed to load with error code:" + errorCode));
                        }
                    });
                    builder.withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder().build());
                    builder.build().loadAd(adRequest);
                }
            }
        }
    }

    /**
     * Shows the favourite button with a filled heart for true and a grey outline heart for false.
     */
    private void updateFavoriteIcon(Sound sound, Boolean isFavorite, SoundViewHolder holder)
    {
        holder.favoriteButton.setVisibility(View.VISIBLE);
        holder.favoriteButton.setImageResource(isFavorite ? R.drawable.filled_heart : R.drawable.line_heart_grey);

        Bundle params = new Bundle();
        params.putString("sound_id", sound.getId());
        params.putBoolean("favorite_next_state", isFavorite);
    }

    @Override
    public int getItemCount() {
        int adsSize = 0;
        // Ad rows are counted only when there are more tracks than adInterval, and only those
        // with a track after them. For example, 7 tracks give 7 rows, and 20 tracks with
        // adInterval 7 give 20 + 3 = 23.
        if(tracks.size() > 0 && adInterval > 0 && tracks.size() > adInterval)
            adsSize =  (tracks.size() - 2) / (adInterval - 1);

        return tracks.size() + adsSize;
    }

    /**
     * Receives tracks chosen through applyTrack; without one, applying only logs the event.
     */
    public void setListener(DataCallback<Sound> listener) {
        this.listener = listener;
    }

    /**
     * Holds the views of sound_item_detail; onBindViewHolder rewires every listener on each bind
     * because holders are reused.
     */
    class SoundViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        public TextView name;
        public TextView description;
        public TextView duration;
        ImageView image;
        public View applyButton;
        ImageView buyButton;
        ProgressBar loadingBar;
        ImageView pauseButton;
        View separator;
        ImageView favoriteButton;

        public SoundViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;

            name = (TextView) itemView.findViewById(R.id.sound_name);
            description = (TextView) itemView.findViewById(R.id.sound_description);
            duration = (TextView) itemView.findViewById(R.id.sound_duration);
            image = (ImageView) itemView.findViewById(R.id.sound_image);
            buyButton = (ImageView) itemView.findViewById(R.id.buy_button);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.preview_loading);
            pauseButton = (ImageView) itemView.findViewById(R.id.pause_preview);
            separator = itemView.findViewById(R.id.seperator);
            applyButton = itemView.findViewById(R.id.apply);
            favoriteButton = (ImageView) itemView.findViewById(R.id.favorite_button);
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id, so an id follows the slot rather than the sound or ad
        // shown there.
        return position;
    }
}
