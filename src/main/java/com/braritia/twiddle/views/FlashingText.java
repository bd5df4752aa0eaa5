/*
 * Text view that flashes a message: it fades in, stays for the configured duration, then fades out
 * and clears itself. Each flashText call cancels any running fades. A pending fade-out is dropped
 * if the text has changed by the time it fires, so an older timer does not cut short a newer
 * message.
 */
package com.braritia.twiddle.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatTextView;

public class FlashingText extends AppCompatTextView {
    Animation inAnimation;
    Animation outAnimation;
    /**
     * Hold time in milliseconds between the end of the fade-in and the start of the fade-out. Each
     * fade lasts a third of it but at least 300 ms, e.g. 3000 gives 1000 ms fades and 600 gives
     * 300 ms.
     */
    int duration = 3000;

    public FlashingText(Context context) {
        super(context);
    }


    public void flashText(final String text) {
        this.clearAnimation();
        if (inAnimation != null) inAnimation.cancel();
        if (outAnimation != null) outAnimation.cancel();

        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(Math.max(duration / 3,300));
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Text and visibility change when the fade-in actually starts, not when flashText
                // is called.
                setVisibility(VISIBLE);
                setText(text);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The shown text is captured here and compared after the delay; the Handler is
                // bound to the thread running this callback.
                final String origin = getText().toString();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A later flashText replaced the text, so this older timer leaves the
                        // fade-out to the newer flash.
                        if(!getText().toString().equals(origin)) return;
                        outAnimation = new AlphaAnimation(1f, 0f);
                        outAnimation.setDuration(Math.max(duration / 3, 300));
                        outAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Ends hidden and empty, so the next flash starts from a blank,
                                // invisible view.
                                setVisibility(INVISIBLE);
                                setText("");
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        startAnimation(outAnimation);
                    }
                }, duration);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(inAnimation);

    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    public FlashingText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashingText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
