// Stand-in for the top/bottom banner library: a plain banner
// with title, message and an optional action button, added to the activity's decor view at the
// top (or the bottom) and removed after the duration. The action button calls its listener and
// closes the banner. A new banner replaces one still showing.
package org.aviran.cookiebar2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public final class CookieBar {
    private static final Object TAG = new Object();

    private CookieBar() {
    }

    public static Builder build(Activity activity) {
        return new Builder(activity);
    }

    /** Builder of a banner. Colours are colour resource ids; 0 keeps the default. */
    public static final class Builder {
        private final Activity activity;
        private String title = "";
        private String message = "";
        private int backgroundColorRes;
        private int titleColorRes;
        private int messageColorRes;
        private int actionColorRes;
        private long duration = 2000;
        private int gravity = Gravity.TOP;
        private String actionText;
        private OnActionClickListener actionListener;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title != null ? title : "";
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message != null ? message : "";
            return this;
        }

        public Builder setBackgroundColor(int colorRes) {
            backgroundColorRes = colorRes;
            return this;
        }

        public Builder setTitleColor(int colorRes) {
            titleColorRes = colorRes;
            return this;
        }

        public Builder setMessageColor(int colorRes) {
            messageColorRes = colorRes;
            return this;
        }

        public Builder setActionColor(int colorRes) {
            actionColorRes = colorRes;
            return this;
        }

        /** In milliseconds. */
        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setAction(String text, OnActionClickListener listener) {
            actionText = text;
            actionListener = listener;
            return this;
        }

        /** Gravity.TOP or Gravity.BOTTOM. */
        public Builder setCookiePosition(int gravity) {
            this.gravity = gravity == Gravity.BOTTOM ? Gravity.BOTTOM : Gravity.TOP;
            return this;
        }

        /**
         * The banner appears and disappears at once, with no slide animation, unlike the library,
         * which animates the banner in and out.
         */
        public void show() {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View earlier = decor.findViewWithTag(TAG);
            if (earlier != null) {
                decor.removeView(earlier);
            }

            int padding = dp(16);
            LinearLayout banner = new LinearLayout(activity);
            banner.setTag(TAG);
            banner.setOrientation(LinearLayout.HORIZONTAL);
            banner.setGravity(Gravity.CENTER_VERTICAL);
            banner.setPadding(padding, padding, padding, padding);
            banner.setBackgroundColor(color(backgroundColorRes, Color.DKGRAY));
            banner.setClickable(true);

            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            banner.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            if (!title.isEmpty()) {
                TextView titleView = new TextView(activity);
                titleView.setText(title);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setTextColor(color(titleColorRes, Color.WHITE));
                texts.addView(titleView);
            }
            if (!message.isEmpty()) {
                TextView messageView = new TextView(activity);
                messageView.setText(message);
                messageView.setTextColor(color(messageColorRes, Color.WHITE));
                texts.addView(messageView);
            }

            Handler handler = new Handler(Looper.getMainLooper());
            Runnable dismiss = () -> {
                ViewGroup parent = (ViewGroup) banner.getParent();
                if (parent != null) {
                    parent.removeView(banner);
                }
            };
            if (actionText != null) {
                Button action = new Button(activity);
                action.setText(actionText);
                action.setTextColor(color(actionColorRes, Color.WHITE));
                action.setBackgroundColor(Color.TRANSPARENT);
                OnActionClickListener listener = actionListener;
                action.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onClick();
                    }
                    handler.removeCallbacks(dismiss);
                    dismiss.run();
                });
                banner.addView(action, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            decor.addView(banner, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
            handler.postDelayed(dismiss, duration);
        }

        private int color(int colorRes, int fallback) {
            return colorRes != 0 ? ContextCompat.getColor(activity, colorRes) : fallback;
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    activity.getResources().getDisplayMetrics());
        }
    }
}
