// Stand-in for ViewTooltip: a small text bubble with an arrow, added to the
// activity's decor view above or below the anchor view; it fades in and out, hides itself on a tap (if
// asked) and after the given time (if any), and then tells its hide listener.
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class ViewTooltip {

    private final View anchor;
    private boolean clickToHide;
    private String text = "";
    private FadeTooltipAnimation animation;
    private long duration;
    private int corner;
    private int textColor = Color.WHITE;
    private int color = Color.BLACK;
    private Position position = Position.TOP;

    private ViewTooltip(View anchor) {
        this.anchor = anchor;
    }

    /** Starts a tooltip for the given anchor view. */
    public static ViewTooltip on(View anchor) {
        return new ViewTooltip(anchor);
    }

    /** Whether a tap on the bubble hides it. */
    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    public ViewTooltip text(String text) {
        this.text = text;
        return this;
    }

    /** The fade used to show and hide the bubble. */
    public ViewTooltip animation(FadeTooltipAnimation animation) {
        this.animation = animation;
        return this;
    }

    /** Hides the bubble this many milliseconds after it shows (0: stays). */
    public ViewTooltip duration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Corner radius of the bubble, in pixels. */
    public ViewTooltip corner(int corner) {
        this.corner = corner;
        return this;
    }

    public ViewTooltip textColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /** Bubble colour. */
    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    /** Shows the bubble (as soon as the anchor is laid out) and returns it. */
    public TooltipView show() {
        TooltipView view = new TooltipView(anchor.getContext());
        view.setText(text);
        view.setTextColor(textColor);
        view.bubbleColor = color;
        view.corner = corner;
        view.arrowDown = position == Position.TOP;
        view.fadeMillis = animation != null ? animation.duration : 0;
        view.applyPadding();
        if (clickToHide)
            view.setOnClickListener(v -> view.hide());
        if (anchor.isLaidOut() && anchor.isAttachedToWindow()) {
            view.attach(anchor, position, duration);
        } else {
            anchor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    anchor.removeOnLayoutChangeListener(this);
                    anchor.post(() -> view.attach(anchor, position, duration));
                }
            });
        }
        return view;
    }

    /** Where the bubble goes relative to the anchor. */
    public enum Position {
        TOP,
        BOTTOM
    }

    /** Fade animation of the given duration in milliseconds. */
    public static class FadeTooltipAnimation {
        final long duration;

        public FadeTooltipAnimation(long duration) {
            this.duration = duration;
        }
    }

    /** Told when the bubble has been hidden. */
    public interface ListenerHide {
        void onHide(View view);
    }

    /** The bubble itself. */
    public static class TooltipView extends TextView {

        int bubbleColor = Color.BLACK;
        int corner;
        boolean arrowDown = true;
        long fadeMillis;
        private float arrowX = -1;
        private final int arrowSize;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF rect = new RectF();
        private ListenerHide listenerHide;
        private boolean hidden;

        public TooltipView(Context context) {
            this(context, null);
        }

        public TooltipView(Context context, AttributeSet attrs) {
            super(context, attrs);
            arrowSize = Math.round(8 * getResources().getDisplayMetrics().density);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setGravity(Gravity.CENTER);
            applyPadding();
        }

        public void setListenerHide(ListenerHide listener) {
            listenerHide = listener;
        }

        void applyPadding() {
            int pad = Math.round(12 * getResources().getDisplayMetrics().density);
            setPadding(pad, pad + (arrowDown ? 0 : arrowSize), pad, pad + (arrowDown ? arrowSize : 0));
        }

        void attach(View anchor, Position position, long autoHideMillis) {
            if (hidden)
                return;
            ViewGroup root = rootOf(anchor);
            if (root == null)
                return;
            int margin = Math.round(8 * getResources().getDisplayMetrics().density);
            int available = Math.max(0, root.getWidth() - 2 * margin);
            measure(View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            int[] anchorAt = new int[2];
            int[] rootAt = new int[2];
            anchor.getLocationInWindow(anchorAt);
            root.getLocationInWindow(rootAt);
            float anchorCenter = anchorAt[0] - rootAt[0] + anchor.getWidth() / 2f;
            int x = Math.round(anchorCenter - width / 2f);
            x = Math.max(margin, Math.min(x, root.getWidth() - margin - width));
            int y = position == Position.TOP
                    ? anchorAt[1] - rootAt[1] - height
                    : anchorAt[1] - rootAt[1] + anchor.getHeight();
            float radius = Math.min(corner, (height - arrowSize) / 2f);
            arrowX = Math.max(radius + arrowSize, Math.min(anchorCenter - x, width - radius - arrowSize));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.START);
            root.addView(this, params);
            setTranslationX(x);
            setTranslationY(y);
            if (fadeMillis > 0) {
                setAlpha(0f);
                animate().alpha(1f).setDuration(fadeMillis).start();
            }
            if (autoHideMillis > 0)
                postDelayed(this::hide, autoHideMillis);
        }

        /** Fades the bubble out, removes it and tells the hide listener (once). */
        void hide() {
            if (hidden)
                return;
            hidden = true;
            if (getParent() == null) {
                done();
            } else if (fadeMillis > 0) {
                animate().cancel();
                animate().alpha(0f).setDuration(fadeMillis).withEndAction(this::done).start();
            } else {
                done();
            }
        }

        private void done() {
            if (getParent() instanceof ViewGroup)
                ((ViewGroup) getParent()).removeView(this);
            if (listenerHide != null)
                listenerHide.onHide(this);
        }

        private static ViewGroup rootOf(View anchor) {
            Context context = anchor.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity))
                context = ((ContextWrapper) context).getBaseContext();
            if (context instanceof Activity && ((Activity) context).getWindow() != null)
                return (ViewGroup) ((Activity) context).getWindow().getDecorView();
            View root = anchor.getRootView();
            return root instanceof ViewGroup ? (ViewGroup) root : null;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float top = arrowDown ? 0 : arrowSize;
            float bottom = arrowDown ? h - arrowSize : h;
            float ax = arrowX >= 0 ? arrowX : w / 2f;
            float radius = Math.min(corner, (bottom - top) / 2f);
            paint.setColor(bubbleColor);
            rect.set(0, top, w, bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);
            path.reset();
            if (arrowDown) {
                path.moveTo(ax - arrowSize, bottom);
                path.lineTo(ax + arrowSize, bottom);
                path.lineTo(ax, h);
            } else {
                path.moveTo(ax - arrowSize, top);
                path.lineTo(ax + arrowSize, top);
                path.lineTo(ax, 0);
            }
            path.close();
            canvas.drawPath(path, paint);
            super.onDraw(canvas);
        }
    }
}
