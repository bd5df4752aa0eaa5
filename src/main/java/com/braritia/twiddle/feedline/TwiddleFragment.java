package com.braritia.twiddle.feedline;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ui.PlayerView;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.backend.ProxyUtils;
import com.braritia.twiddle.fragments.HomeFragment;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.util.UiUtils;
import com.braritia.twiddle.util.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Feed page for one video. The thumbnail shows until the player first reaches STATE_READY. A single
 * tap toggles playback and a double tap calls openVideoDetail().
 */
public class TwiddleFragment extends Fragment
{
    ImageView play;
    ProgressBar progressBar;
    View loadingLayout;
    PlayerView player;
    ImageView thumbnail;

    public Twiddle2 video;
    private int position;
    /**
     * This is set on the first STATE_READY and never reset. Until then, taps do nothing and
     * onPause() skips pausing the player.
     */
    private Boolean playerReady = false;

    private Timer timer;

    /**
     * Set when initPlayer() runs with no player view yet, so onViewCreated calls initPlayer()
     * again after binding.
     */
    private boolean startPending = false;
    /**
     * Set by a tap-pause or by onPause(). While it is set, reaching the end does not loop and
     * setUserVisibleHint(true) keeps the video paused.
     */
    private boolean pausedByUser = false;

    /**
     * Builds a player, attaches the state listener and prepares the source. It returns early when
     * video or getContext() is null.
     */
    private void initPlayer()
    {
        if (video == null || getContext() == null) return;

        SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(
                getContext(),
                new DefaultRenderersFactory(getContext())).setTrackSelector(
                new com.google.android.exoplayer2.trackselection.DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();

        player.setPlayer(exoPlayer);

        player.getPlayer().addListener(new Player.EventListener()
        {
            @Override
            public void onPlayerStateChanged(
                    boolean playWhenReady,
                    int playbackState)
            {
                Log.d("exoplayer", "onPlayerStateChanged: " + playbackState);
                if (playbackState == Player.STATE_READY) {
                    // Only the first ready state fades out the thumbnail. Later buffer-then-ready
                    // cycles leave it alone.
                    if (! playerReady) {
                        playerReady = true;
                        thumbnail.setAlpha(0f);
                    }
                } else if (playbackState == Player.STATE_ENDED) {
                    // Loop on end by seeking to 0 and resuming, but only on the current page and
                    // only if the user has not paused.
                    if (pausedByUser == false)
                    {
                        if (getUserVisibleHint()) {
                            player.getPlayer().seekTo(0L);
                            player.getPlayer().setPlayWhenReady(isCurrentPage());
                        }
                    }
                }

                // Every state change updates the overlay, so any state other than buffering hides
                // it.
                loadingLayout.setVisibility(
                        playbackState == Player.STATE_BUFFERING
                                ? View.VISIBLE
                                : View.GONE);
            }

            // These callbacks ignore the event. Only errors are printed here.
            @Override
            public void onSeekProcessed()
            {
            }

            @Override
            public void onPlaybackParametersChanged(
                    PlaybackParameters playbackParameters)
            {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error)
            {
                error.printStackTrace();
            }

            @Override
            public void onTracksChanged(
                    TrackGroupArray trackGroups,
                    TrackSelectionArray trackSelections)
            {
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason)
            {
            }

            @Override
            public void onLoadingChanged(boolean isLoading)
            {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode)
            {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
            {
            }

            @Override
            public void onPositionDiscontinuity(int reason)
            {
            }

            @Override
            public void onTimelineChanged(
                    Timeline timeline,
                    Object manifest, int reason)
            {
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying)
            {
            }
        });

        // Only the current page starts playing. Other pages prepare their source paused.
        exoPlayer.setPlayWhenReady(isCurrentPage() && getUserVisibleHint());
        // With an empty url no source is prepared, and the player stays idle.
        String url = ProxyUtils.getProxyUrl(getContext(), video.videoUrl);

        if (player != null) {
            if (!TextUtils.isEmpty(url))
            {
                exoPlayer.prepare(new ProgressiveMediaSource.Factory(
                            new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(getContext(),     "twiddle"))
                                .createMediaSource(Uri.parse(url)));

                }
                else
                {
                    // Only the visible page shows the 2500 ms snackbar, so off-screen pages fail
                    // silently.
                    if (isCurrentPage()) {
                    UiUtils.showSnackbar(
                            getString(R.string.video_failed_check_connection),
                            Gravity.BOTTOM,
                            (Activity) getContext(),
                            2500);
                    }
                }
            } else {
                // Retried by onViewCreated once the views are bound.
                startPending = true;
           }
        }

        /**
         * Used on every pause path: the play icon goes through UiUtils.fadeInView and the
         * buffering overlay is dropped.
         */
        private void hideOverlays() {
            UiUtils.fadeInView(play);

            if (loadingLayout.getVisibility() == View.VISIBLE)
                loadingLayout.setVisibility(View.GONE);
        }


        /**
         * Cancels any earlier timer first, so at most one 100 ms ticker runs per fragment.
         */
        private void startProgressTimer()
        {
            if (timer != null) timer.cancel();

            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    // A tick can still be under way as the fragment goes; a null activity skips it.
                    if (getActivity() == null) return;

                    try {
                        // Timer threads must not touch views, so each tick posts to the UI thread.
                        // For example, position 1500 with a duration of 6000 gives progress 25.
                        getActivity().runOnUiThread(() -> {
                            // A page without a video never gets a player.
                            if (player.getPlayer() == null) return;
                            progressBar.setProgress(
                                    (int) (player.getPlayer().getCurrentPosition() * 100f /
                                            player.getPlayer().getDuration()));

                            play.setVisibility(player.getPlayer() != null && !player.getPlayer().getPlayWhenReady()
                                    ? View.VISIBLE : View.GONE);
                        });
                    } catch (Exception e) {}
                }
            }, 0, 100);
        }

        /**
         * True only when getUserVisibleHint() holds, the parent is a HomeFragment and its position
         * equals this page's position.
         */
        private boolean isCurrentPage() {
            return getUserVisibleHint() && getParentFragment() instanceof HomeFragment &&
                    ((HomeFragment) getParentFragment()).position == position;
        }

        /**
         * Runs on a double tap. Anonymous users get the sign-in prompt instead of likePost().
         */
        private void openVideoDetail()
        {
            if (TwiddleApp.isAnonymous()) {
                AppUtils.requireSignIn(getActivity());
                return;
            }

            if (getParentFragment() instanceof HomeFragment) {
                ((HomeFragment) getParentFragment()).likePost(position);
            }
        }

        /**
         * Black placeholder and error image. Integer.MIN_VALUE for both sizes asks Glide for the
         * original size.
         */
        private void loadThumbnail()
        {
            if (getContext() == null) return;

            RequestBuilder<Drawable> requestBuilder =
                    Glide.with(getContext().getApplicationContext())
                            .load(video.thumbnailUrl)
                            .apply(new com.bumptech.glide.request.RequestOptions()
                                    .error(R.color.black)
                                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                    .placeholder(R.color.black));


            requestBuilder.transition(new DrawableTransitionOptions().crossFade());

            requestBuilder.listener(new com.bumptech.glide.request.RequestListener<Drawable>()
            {
                @Override
                public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                {
                    return false;
                }
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                {
                    // Scale type follows the loaded image's aspect ratio. Returning false lets
                    // Glide still set the drawable.
                    if (AppUtils.isAspectRatioOutOfRange(
                            resource.getIntrinsicWidth(),
                            resource.getIntrinsicHeight()))
                    {
                        thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    else
                        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    return false;
                }
            });

            requestBuilder.into(thumbnail);
        }

        /**
         * A page counts only when the parent fragment exists and both its getUserVisibleHint() and
         * super.getUserVisibleHint() hold.
         */
        @Override
        public boolean getUserVisibleHint() {
            return getParentFragment() != null && getParentFragment().getUserVisibleHint() && super.getUserVisibleHint();
        }

        @Override
        public void onDestroy()
        {
            if (timer != null) timer.cancel();

            // Player errors are caught so that super.onDestroy() always runs.
            try {
                player.getPlayer().stop(true);
                player.getPlayer().release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onDestroy();
        }

        @Override
        public void onDestroyView()
        {
            // initPlayer builds a player for each new view, so this view's one goes with it.
            if (player != null && player.getPlayer() != null) player.getPlayer().release();

            super.onDestroyView();
        }

        @Override
        public void onPause()
        {
            super.onPause();

            // Marked as a user pause, so a later setUserVisibleHint(true) does not resume on its
            // own.
            pausedByUser = true;

            hideOverlays();

            // onResume starts it again.
            if (timer != null) timer.cancel();

            if (player == null || player.getPlayer() == null) return;

            // The player is left alone until the first ready state.
            if (playerReady) player.getPlayer().setPlayWhenReady(false);
        }

        @Override
        public void onResume()
        {
            super.onResume();

            startProgressTimer();
        }

        /**
         * Visible pages resume unless the user paused. Hidden pages pause and stop the timer.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);

            if (isVisibleToUser)
            {
                if (video == null || getContext() == null) return;

                if (player != null) {
                    player.getPlayer().setPlayWhenReady(!pausedByUser);

                    startProgressTimer();
                }
            }
            else pausePlayback();
        }

        public void pausePlayback()
        {
            // Does nothing when getView() is null.
            if (getView() == null) return;

            if (player != null && player.getPlayer() != null) {
                player.getPlayer().setPlayWhenReady(false);
                hideOverlays();

                if (timer != null)
                {
                    // Nulled so a later startProgressTimer() starts fresh.
                    timer.cancel();
                    timer = null;
                }
            }
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            // The hidden flag is inverted and routed through setUserVisibleHint(), so hiding pauses
            // and showing resumes.
            setUserVisibleHint(! hidden);
            super.onHiddenChanged(hidden);
        }

        @Override
        public void onCreate(Bundle savedInstance)
        {
            super.onCreate(savedInstance);

            // Without arguments, video stays null and onViewCreated does nothing beyond binding.
            if (getArguments() != null) {
                video = (Twiddle2) getArguments().getSerializable("TWIDDLE");
                position = getArguments().getInt("POSITION");
            }
        }

        public static TwiddleFragment newInstance(Twiddle2 video, int position,
                                                  boolean transition) {
            TwiddleFragment fragment = new TwiddleFragment();
            Bundle args = new Bundle();
            args.putInt("POSITION", position);
            args.putBoolean("TRANSITION", transition);
            args.putSerializable("TWIDDLE", video);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstance)
        {
            super.onViewCreated(view, savedInstance);
            ButterKnife.bind(this, view);

            // With no video there is no thumbnail, no player and no tap handler.
            if (video == null) return;

            loadThumbnail();
            initPlayer();

            // A single tap toggles playback after a short delay, a double tap calls openVideoDetail()
            thumbnail.setOnClickListener(new View.OnClickListener() {
                // Shared by all taps. The first tap schedules a toggle after 200 ms. A second tap
                // inside that window resets the count to 0, so the pending toggle returns early.
                int clickCount = 0;

                @Override
                public void onClick(View view)
                {
                    clickCount++;

                    Handler handler = new Handler();

                    Runnable mRunnable = () -> {
                        if (clickCount == 0) return;

                        if (!playerReady) {
                            clickCount = 0;
                            return;
                        }

                        if (player.getPlayer().getPlayWhenReady())
                        {
                            player.getPlayer().setPlayWhenReady(false);

                            hideOverlays();
                            pausedByUser = true;
                        } else {
                            // Near the end, restart instead of resuming at the end. With a
                            // duration of 10000 and the position at 9700, 300 < 500, so playback
                            // seeks to 0.
                            if (player.getPlayer().getDuration() -
                                    player.getPlayer().getCurrentPosition() < 500)
                                player.getPlayer().seekTo(0L);

                            player.getPlayer().setPlayWhenReady(true);

                            if (play.getVisibility() == View.VISIBLE)
                                UiUtils.fadeOutAndMakeInvisible(play);

                            pausedByUser = false;
                        }

                        clickCount = 0;
                    };

                    if (clickCount == 1) {
                        handler.postDelayed(mRunnable, 200);
                    } else if (clickCount == 2) {
                        clickCount = 0;

                        openVideoDetail();
                    }
                }
            });

            // Second attempt after binding. If there is still no player view, startPending is set
            // again.
            if (startPending) initPlayer();
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
        {
            return inflater.inflate(
                    R.layout.video_online,
                    container, false);
        }
}
