/*
 * Final step of sign-up: shows the chosen profile photo, runs the account creation and animates
 * its progress. onCreate loads the "profilepic" file, or the default picture when the path is
 * empty or the file load fails. Every load outcome except the file failure calls
 * startSignUpAndAnimate directly, and the file failure reaches it through the default load. That
 * method passes the intent extras to AuthHelper.signUp and feeds its percentages into the circular
 * progress view. Success shows the finished text and after three seconds opens home or finishes;
 * failure shows a toast and finishes.
 */
package com.braritia.twiddle.authentication;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.app.adprogressbarlib.AdCircleProgress;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.activities.LocaleBaseActivity;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import java.io.File;

/**
 * The view fields are package-private so SignUpComplete_ViewBinding can assign them during
 * ButterKnife.bind.
 */
public class SignUpComplete extends LocaleBaseActivity {
    View text;
    AdCircleProgress progress;
    ImageView photo;
    View photoLayout;
    View title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_complete);
        ButterKnife.bind(this);
        String photoPath = getIntent().getStringExtra("profilepic");
        c.h.a.a.a.b.GlideFaceDetector.initialize(this);
        if (!TextUtils.isEmpty(photoPath)) {
            // Skipping the memory cache makes each load decode again instead of reusing an
            // in-memory bitmap. The transforms run in order, and CircleCrop trims the result to a
            // circle.
            RequestBuilder<Drawable> thumbnail = com.bumptech.glide.Glide.with(this).load(new File(photoPath)).apply(new RequestOptions().transform(new Transformation[]{new c.h.a.a.a.FaceCenterCrop(), new CircleCrop()}).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL));
            thumbnail.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide pass the failure on to the target as usual, after
                    // which the default photo load replaces it.
                    Crashlytics.logException(e);
                    loadDefaultPhoto();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    // Sign-up starts only once the picture is in place, so the photo is on screen
                    // before progress begins.
                    startSignUpAndAnimate();
                    return false;
                }
            });
            thumbnail.into(photo);
        } else {
            loadDefaultPhoto();
        }
    }

    private void loadDefaultPhoto() {
        // Same request shape with only the circle crop. Both outcomes start sign-up, so a failed
        // default load never blocks it.
        RequestBuilder<Drawable> thumbnail = com.bumptech.glide.Glide.with(this).load(getResources().getDrawable(R.drawable.default_profile)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).transform(new Transformation[]{new CircleCrop()}));
        thumbnail.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Crashlytics.logException(e);
                startSignUpAndAnimate();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                startSignUpAndAnimate();
                return false;
            }
        });
        thumbnail.into(photo);
    }

    private void startSignUpAndAnimate() {
        UiUtils.fadeInView(photoLayout);
        AuthHelper.signUp(getIntent().getExtras(), new DataCallback<Integer>() {
            // lastValue starts at 0 and keeps the last percentage, so each animation begins where
            // the previous one aimed. For example, updates of 40 then 75 animate 0 to 40, then 40
            // to 75, over 800 ms each. Cancelling the running animator first keeps two animators
            // from setting the progress at once.
            int lastValue;
            ValueAnimator animator;

            @Override
            public void onDataAvailable(Integer percent) {
                if (animator != null) {
                    animator.cancel();
                }
                animator = ValueAnimator.ofInt(lastValue, percent);
                animator.addUpdateListener(valueAnimator -> progress.setAdProgress((int) valueAnimator.getAnimatedValue()));
                lastValue = percent;
                animator.setDuration(800);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
            }
        }, new DataCallback<Boolean>() {
            @Override
            public void onDataAvailable(Boolean result) {
                if (result) {
                    finishWithDelay();
                } else {
                    Toast.makeText(SignUpComplete.this, R.string.error_please_try_again, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * The "newtask" extra defaults to true. When it is false, AuthHelper.signUpInProgress is set
     * and only this activity finishes, revealing the screen below it. Any exception on that path
     * is logged, and the home screen opens instead.
     */
    private void finishSignUp() {
        boolean newTask = getIntent().getBooleanExtra("newtask", true);
        if (newTask) {
            openHomeScreen();
        } else {
            try {
                AuthHelper.signUpInProgress = true;
                finish();
            } catch (Exception e) {
                Crashlytics.logException(e);
                openHomeScreen();
            }
        }
    }

    /**
     * The Handler uses the looper of the thread calling this, and finishSignUp runs 3000 ms after
     * the completion text starts fading in.
     */
    private void finishWithDelay() {
        photoLayout.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        UiUtils.fadeInView(text);
        new Handler().postDelayed(this::finishSignUp, 3000);
    }

    /**
     * Unlike the log-in screen, this starts home from the activity itself, so no new-task flag is
     * added. read_contacts is set to true for the home screen.
     */
    private void openHomeScreen() {
        androidx.core.app.ActivityCompat.finishAffinity(this);
        Intent intent = AppUtils.getHomeIntent(SignUpComplete.this);
        intent.putExtra("read_contacts", true);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }
}
