/*
 * Shows one Sound's title, owner, length, first music provider and rounded cover image in a
 * fixed-width, transparent-backed dialog, and streams a preview of it through a cache proxy URL.
 * newInstance stores the Sound in the arguments under "sound", and onViewCreated reads it back and
 * fills the views. Taps on the play button call previewSound, which builds a MediaPlayer on first
 * use and afterwards toggles pause and play. While the dialog is resumed, a Timer pushes the
 * player position into the progress bar every 100 ms on the UI thread. onPause cancels that timer
 * and releases the player, so the next tap after a resume starts a fresh preview.
 */
package com.braritia.twiddle.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.model.Sound;
import com.braritia.twiddle.util.PreviewPlayer;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.views.TwiddleProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class SoundInfoDialog extends DialogFragment {

    TextView title;
    TextView artist;
    TextView duration;
    TextView source_text;
    ImageView source_image;
    ImageView cover;
    ImageView playPreview;
    TwiddleProgressBar progressBar;
    ProgressBar loading;
    View buy_now;
    /**
     * Null until the first preview tap and again after releasePlayer; previewSound treats null as
     * a request to build a new player.
     */
    MediaPlayer mediaPlayer;
    /**
     * Set only in onViewCreated; buyTrack and previewSound read it without a null check, so they
     * assume the arguments held a Sound.
     */
    Sound sound;
    /**
     * Recreated in onResume() and cancelled and nulled in onPause(), so it is null between those
     * two calls.
     */
    Timer timer = new Timer();
    /**
     * True from prepareAsync until the prepared callback or release; while set, taps are ignored
     * and the timer does not query the position.
     */
    boolean preparing = false;

    public SoundInfoDialog() {
    }

    public static SoundInfoDialog newInstance(Sound sound) {
        Bundle args = new Bundle();
        // Fragment arguments are restored when the fragment is recreated, so the Sound is not lost
        // when the dialog is rebuilt.
        args.putSerializable("sound", sound);
        SoundInfoDialog fragment = new SoundInfoDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when no player exists, so both the error path and onPause() can call it.
     * Clearing preparing lets the next tap build a fresh player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            preparing = false;
            // Hides the spinner that previewSound showed while the player was preparing.
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        if (timer != null) {
            // A cancelled java.util.Timer cannot take new tasks, so it is dropped here and
            // onResume creates a fresh one.
            timer.cancel();
            timer = null;
        }
        releasePlayer();
        super.onPause();
    }

    /**
     * Logs a buy_now_track analytics event keyed by the sound id, then opens the sound's Android
     * URL. It does nothing once the fragment has no context, and the button is hidden in
     * onViewCreated when that URL is empty.
     */
    void buyTrack() {
        if (getContext() == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("sound_id", sound.getId());
        FirebaseAnalytics.getInstance(getContext()).logEvent("buy_now_track", params);
        AppUtils.openUrl(getContext(), sound.androidUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        PreviewPlayer.resetPreview();
        timer = new Timer();
        // Poll the playback position to update the progress bar
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread; getActivity returns null once the
                // fragment is detached, and views may only be touched on the UI thread, hence the
                // runOnUiThread hop.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    // The position is read only when a player exists and has finished preparing.
                    if (mediaPlayer == null || preparing) {
                        return;
                    }
                    // Progress is in milliseconds, the same unit as the max set from getDuration;
                    // for example, 1500 ms into a 30000 ms preview fills 5% of the bar.
                    progressBar.setProgress(mediaPlayer.getCurrentPosition());
                });
            }
        }, 0, 100);
    }

    void done() {
       dismiss();
    }

    /**
     * The first tap builds a player and prepares it asynchronously. Taps made while it prepares
     * are ignored, and later taps toggle between pause and play and swap the button icon to match.
     */
    void previewSound() {
        // Shared by the error listener and the setup catch: it shows a toast and releases the
        // player, so the next tap starts over.
        Runnable error = () -> {
            Toast.makeText(getContext(), getString(R.string.error_previewing), Toast.LENGTH_SHORT).show();
            releasePlayer();
        };
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(mp -> {
                // Prepare and error callbacks can arrive after the fragment is detached; its views
                // are not updated then.
                if (isDetached()) return;
                progressBar.setMin(0);
                // The bar range becomes 0 to the duration in ms, matching the values the timer
                // feeds to setProgress.
                progressBar.setMax(mp.getDuration());
                preparing = false;
                mp.start();
                playPreview.setImageResource(R.drawable.pause_fill);
                loading.setVisibility(View.GONE);
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                if (isDetached()) return false;
                error.run();
                // Returning false marks the error as unhandled, so MediaPlayer may also call the
                // completion listener, which resets the play icon.
                return false;
            });
            // At the end of playback only the icon is reset and the player is kept, so the next
            // tap calls start() and plays again from the beginning.
            mediaPlayer.setOnCompletionListener(mp -> playPreview.setImageResource(R.drawable.play_fill));
            try {
                // The stream URL goes through the app cache's proxy URL and is not fetched
                // directly.
                mediaPlayer.setDataSource(getContext(), Uri.parse(TwiddleApp.getCache(getContext()).getProxyUrl(sound.getSoundUrl())));
                mediaPlayer.prepareAsync();
                // preparing is set only after prepareAsync returns; if setDataSource or
                // prepareAsync throws, the catch releases the player instead.
                preparing = true;
                loading.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                error.run();
            }
        } else if (!preparing) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playPreview.setImageResource(R.drawable.play_fill);
            } else {
                mediaPlayer.start();
                playPreview.setImageResource(R.drawable.pause_fill);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background lets the layout's own shape show; the width comes from
        // the dialog_width dimension and the height wraps the content.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        View view = inflater.inflate(R.layout.dialog_music_info, container, false);
        // Fills the view fields and click handlers through SoundInfoDialog_ViewBinding;
        // onViewCreated and the click handlers rely on these fields being set.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a context or a Sound in the arguments, the views keep their layout defaults.
        if (getArguments() == null || !getArguments().containsKey("sound") || getContext() == null) {
            return;
        }
        sound = (Sound) getArguments().getSerializable("sound");
        if (sound == null) {
            return;
        }
        // With no Android URL, buyTrack would have nothing to open, so the button is hidden.
        if (TextUtils.isEmpty(sound.androidUrl)) {
            buy_now.setVisibility(View.GONE);
        }
        title.setText(sound.name);
        artist.setText(sound.owner);
        // Length is cast to int before formatting, which truncates it; for example, 29.8 prints as
        // "29 ''".
        duration.setText(String.format("%d ''", (int) sound.length));
        // Only the first provider is shown; a null or empty list shows the unknown string instead.
        if (sound.musicProviders != null && sound.musicProviders.size() > 0) {
            source_text.setText(sound.musicProviders.get(0));
        } else {
            source_text.setText(R.string.unknown);
        }
        // The cover is center-cropped and then given 12 dp rounded corners, with a placeholder
        // while loading and a cross-fade when the image arrives.
        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(sound.imageUrl)
                .apply(new RequestOptions().placeholder(R.drawable.button_for_popup_sound)
                        .transform(new Transformation[]{new CenterCrop(), new RoundedCorners((int) AppUtils.dpToPx(12.0F, getContext()))}));
        requestBuilder.transition(new DrawableTransitionOptions().crossFade());
        requestBuilder.into(cover);
    }
}
