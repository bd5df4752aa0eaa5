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

import c.e.b.a.h1.f0;
import c.e.b.a.h1.s;
import c.e.b.a.j1.k_2;
import c.e.b.a.m0;
import c.e.b.a.o0;
import c.e.b.a.p0;
import c.e.b.a.u;
import c.e.b.a.w;
import c.e.b.a.x;
import c.e.b.a.x0;
import c.e.b.a.y0;
import c.e.b.a.z;

import com.bumptech.glide.b_2;
import com.bumptech.glide.j_2;
import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.r.f.c_2;
import com.bumptech.glide.r.j.h_2;
import com.google.android.exoplayer2.ui.g_2;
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
 * Feed page for one video. The thumbnail shows until the player first reaches state 3. A single
 * tap toggles playback and a double tap calls openVideoDetail().
 */
public class TwiddleFragment extends Fragment
{
    ImageView play;
    ProgressBar progressBar;
    View loadingLayout;
    g_2 player;
    ImageView thumbnail;

    public Twiddle2 video;
    private int position;
    /**
     * This is set on the first state 3 and never reset. Until then, taps do nothing and b0() skips
     * pausing the player.
     */
    private Boolean playerReady = false;

    private Timer timer;

    /**
     * Set when initPlayer() runs with no player view yet, so a(View, Bundle) calls initPlayer()
     * again after binding.
     */
    private boolean startPending = false;
    /**
     * Set by a tap-pause or by b0(). While it is set, reaching the end does not loop and k(true)
     * keeps the video paused.
     */
    private boolean pausedByUser = false;

    /**
     * Builds a player, attaches the state listener and prepares the source. It returns early when
     * video or o() is null.
     */
    private void initPlayer()
    {
        if (video == null || o() == null) return;

        x0 exoPlayer = z.a(
                o(),
                new w(o()),
                new c.e.b.a.j1.d_2(), new u());

        player.setPlayer(exoPlayer);

        player.getPlayer().a(new o0.b_2()
        {
            @Override
            public void a(
                    boolean playWhenReady,
                    int playbackState)
            {
                Log.d("exoplayer", "onPlayerStateChanged: " + playbackState);
                // 3 = ready, 4 = ended, 2 = buffering
                if (playbackState == 3) {
                    // Only the first ready state fades out the thumbnail. Later buffer-then-ready
                    // cycles leave it alone.
                    if (! playerReady) {
                        playerReady = true;
                        thumbnail.setAlpha(0f);
                    }
                } else if (playbackState == 4) {
                    // Loop on end by seeking to 0 and resuming, but only on the current page and
                    // only if the user has not paused.
                    if (pausedByUser == false)
                    {
                        if (J()) {
                            player.getPlayer().a(0L);
                            player.getPlayer().c(isCurrentPage());
                        }
                    }
                }

                // Every state change updates the overlay, so any state other than 2 hides it.
                loadingLayout.setVisibility(
                        playbackState == 2
                                ? View.VISIBLE
                                : View.GONE);
            }

            // These callbacks pass straight to p0 or ignore the event. Only errors are printed
            // here.
            @Override
            public void a()
            {
                p0.a(this);
            }

            @Override
            public void a(
                    m0 playbackParameters)
            {
                p0.a(this, playbackParameters);
            }

            @Override
            public void a(x error)
            {
                error.printStackTrace();
            }

            @Override
            public void a(
                    f0 trackGroups,
                    k_2 trackSelections)
            {
                p0.a(this, trackGroups, trackSelections);
            }

            @Override
            public void a(int timeline)
            {
                p0.a(this, timeline);
            }

            @Override
            public void a(boolean isLoading)
            {

            }

            @Override
            public void b(int repeatMode)
            {
                p0.c(this, repeatMode);
            }

            @Override
            public void b(boolean shuffleModeEnabled)
            {
                p0.c(this, shuffleModeEnabled);
            }

            @Override
            public void c(int reason)
            {
                p0.b(this, reason);
            }

            @Override
            public void a(
                    y0 timeline,
                    Object manifest, int reason)
            {
                p0.a(this, timeline, manifest, reason);
            }

            @Override
            public void c(boolean playWhenReady)
            {
                p0.a(this, playWhenReady);
            }
        });

        // Only the current page starts playing. Other pages prepare their source paused.
        exoPlayer.c(isCurrentPage() && J());
        // With an empty url no source is prepared, and the player stays idle.
        String url = ProxyUtils.getProxyUrl(o(), video.videoUrl);

        if (player != null) {
            if (!TextUtils.isEmpty(url))
            {
                exoPlayer.a(new s.b_2(
                            new c.e.b.a.k1.s(o(),     "twiddle"))
                                .a(Uri.parse(url)));

                }
                else
                {
                    // Only the visible page shows the 2500 ms snackbar, so off-screen pages fail
                    // silently.
                    if (isCurrentPage()) {
                    UiUtils.showSnackbar(
                            a(R.string.video_failed_check_connection),
                            Gravity.BOTTOM,
                            (Activity) o(),
                            2500);
                    }
                }
            } else {
                // Retried by a(View, Bundle) once the views are bound.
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
                    // The timer keeps firing after detach, and a null h() skips that tick.
                    if (h() == null) return;

                    try {
                        // Timer threads must not touch views, so each tick posts to the UI thread.
                        // For example, d0() of 1500 with a duration of 6000 gives progress 25.
                        h().runOnUiThread(() -> {
                            progressBar.setProgress(
                                    (int) (player.getPlayer().d0() * 100f /
                                            player.getPlayer().getDuration()));

                            play.setVisibility(player.getPlayer() != null && !player.getPlayer().J()
                                    ? View.VISIBLE : View.GONE);
                        });
                    } catch (Exception e) {}
                }
            }, 0, 100);
        }

        /**
         * True only when J() holds, z() is a HomeFragment and its position equals this page's
         * position.
         */
        private boolean isCurrentPage() {
            return J() && z() instanceof HomeFragment &&
                    ((HomeFragment) z()).position == position;
        }

        /**
         * Runs on a double tap. Anonymous users get the sign-in prompt instead of likePost().
         */
        private void openVideoDetail()
        {
            if (TwiddleApp.isAnonymous()) {
                AppUtils.requireSignIn(h());
                return;
            }

            if (z() instanceof HomeFragment) {
                ((HomeFragment) z()).likePost(position);
            }
        }

        /**
         * Black placeholder and error image. Integer.MIN_VALUE for both sizes asks Glide for the
         * original size.
         */
        private void loadThumbnail()
        {
            if (o() == null) return;

            j_2<Drawable> gifRequestBuilder =
                    b_2.d(o().getApplicationContext())
                            .a(video.thumbnailUrl)
                            .a(new com.bumptech.glide.r.f_2()
                                    .a(R.color.black)
                                    .a(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                    .b(R.color.black));


            gifRequestBuilder.a(new c_2().b());

            gifRequestBuilder.b(new com.bumptech.glide.r.e_2<Drawable>()
            {
                @Override
                public boolean a(com.bumptech.glide.load.p.q e, Object model, h_2<Drawable> target, boolean isFirstResource)
                {
                    return false;
                }
                @Override
                public boolean a(Drawable resource, Object model, h_2<Drawable> target, a_2 dataSource, boolean isFirstResource)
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

            gifRequestBuilder.a(thumbnail);
        }

        /**
         * A page counts only when z() exists and both z().J() and super.J() hold.
         */
        @Override
        public boolean J() {
            return z() != null && z().J() && super.J();
        }

        @Override
        public void X()
        {
            // Player errors are caught so that super.X() always runs.
            try {
                player.getPlayer().b(true);
                player.getPlayer().a();
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.X();
        }

        @Override
        public void b0()
        {
            super.b0();

            // Marked as a user pause, so a later k(true) does not resume on its own.
            pausedByUser = true;

            hideOverlays();

            if (player == null) return;

            Boolean wasPlaying = player.getPlayer().J();
            // The player is left alone until the first ready state.
            if (playerReady) player.getPlayer().c(false);
        }

        @Override
        public void c0()
        {
            super.c0();

            startProgressTimer();
        }

        /**
         * Visible pages resume unless the user paused. Hidden pages pause and stop the timer.
         */
        @Override
        public void k(boolean isVisibleToUser) {
            super.k(isVisibleToUser);

            if (isVisibleToUser)
            {
                if (video == null || o() == null) return;

                if (player != null) {
                    player.getPlayer().c(!pausedByUser);

                    startProgressTimer();
                }
            }
            else pausePlayback();
        }

        public void pausePlayback()
        {
            // Does nothing when K() is null.
            if (K() == null) return;

            if (player != null) {
                player.getPlayer().c(false);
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
        public void b(boolean hidden) {
            // The hidden flag is inverted and routed through k(), so hiding pauses and showing
            // resumes.
            k(! hidden);
            super.b(hidden);
        }

        @Override
        public void c(Bundle savedInstance)
        {
            super.c(savedInstance);

            // Without arguments, video stays null and a(View, Bundle) does nothing beyond binding.
            if (m() != null) {
                video = (Twiddle2) m().getSerializable("TWIDDLE");
                position = m().getInt("POSITION");
            }
        }

        public static TwiddleFragment newInstance(Twiddle2 video, int position,
                                                  boolean transition) {
            TwiddleFragment fragment = new TwiddleFragment();
            Bundle args = new Bundle();
            args.putInt("POSITION", position);
            args.putBoolean("TRANSITION", transition);
            args.putSerializable("TWIDDLE", video);
            fragment.m(args);

            return fragment;
        }

        @Override
        public void a(View view, Bundle savedInstance)
        {
            super.a(view, savedInstance);
            ButterKnife.a(this, view);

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

                        if (player.getPlayer().J())
                        {
                            player.getPlayer().c(false);

                            hideOverlays();
                            pausedByUser = true;
                        } else {
                            // Near the end, restart instead of resuming at the end. With a
                            // duration of 10000 and d0() at 9700, 300 < 500, so playback seeks to
                            // 0.
                            if (player.getPlayer().getDuration() -
                                    player.getPlayer().d0() < 500)
                                player.getPlayer().a(0L);

                            player.getPlayer().c(true);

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
        public View a(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
        {
            return (ViewGroup) inflater.inflate(
                    R.layout.video_online,
                    container, false);
        }
}
