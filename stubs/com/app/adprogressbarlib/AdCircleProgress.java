// Stand-in for the AdCircleProgress widget: a ring with an arc from the top, clockwise, for the progress
// (0..100).
package com.app.adprogressbarlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class AdCircleProgress extends View {

    private static final int MAX = 100;

    private int progress;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public AdCircleProgress(Context context) {
        this(context, null);
    }

    public AdCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedValue accent = new TypedValue();
        int accentColour = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : Color.rgb(0, 150, 136);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(Color.argb(64, 128, 128, 128));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(accentColour);
    }

    /** Progress in percent; values outside 0..100 are clamped. */
    public void setAdProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = arcPaint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + inset;
        float top = getPaddingTop() + inset;
        float right = getWidth() - getPaddingRight() - inset;
        float bottom = getHeight() - getPaddingBottom() - inset;
        float size = Math.min(right - left, bottom - top);
        if (size <= 0)
            return;
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawOval(oval, ringPaint);
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, arcPaint);
    }
}
