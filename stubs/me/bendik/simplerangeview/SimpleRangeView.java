// Stand-in for SimpleRangeView: a horizontal track of `count` ticks with a selected range from `start` to
// `end` (tick indexes, 0..count-1). A touch moves the nearer thumb to the touched tick (start never
// passes end, nor end start) and tells the track-range listener; the setters do not tell it.
package me.bendik.simplerangeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRangeView extends View {

    private int count = 10;
    private int start;
    private int end = 9;
    private OnTrackRangeListener onTrackRangeListener;
    private boolean draggingStart;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;

    public SimpleRangeView(Context context) {
        this(context, null);
    }

    public SimpleRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackHeight = 4 * density;
        TypedValue accent = new TypedValue();
        int accentColour = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : Color.rgb(0, 150, 136);
        trackPaint.setColor(Color.LTGRAY);
        rangePaint.setColor(accentColour);
        thumbPaint.setColor(accentColour);
    }

    public int getCount() {
        return count;
    }

    /** Number of ticks; start and end are kept inside it. */
    public void setCount(int count) {
        this.count = Math.max(1, count);
        start = clamp(start);
        end = clamp(end);
        invalidate();
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = clamp(start);
        invalidate();
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = clamp(end);
        invalidate();
    }

    public OnTrackRangeListener getOnTrackRangeListener() {
        return onTrackRangeListener;
    }

    public void setOnTrackRangeListener(OnTrackRangeListener listener) {
        onTrackRangeListener = listener;
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(index, count - 1));
    }

    private float xOf(int index) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        return count <= 1 ? left : left + (right - left) * index / (count - 1);
    }

    private int indexAt(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        if (right <= left || count <= 1)
            return 0;
        return clamp(Math.round((x - left) / (right - left) * (count - 1)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = Math.round(2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawRect(xOf(0), cy - trackHeight / 2, xOf(count - 1), cy + trackHeight / 2, trackPaint);
        float from = xOf(Math.min(start, end));
        float to = xOf(Math.max(start, end));
        canvas.drawRect(from, cy - trackHeight / 2, to, cy + trackHeight / 2, rangePaint);
        canvas.drawCircle(xOf(start), cy, thumbRadius, thumbPaint);
        canvas.drawCircle(xOf(end), cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        int index = indexAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                draggingStart = Math.abs(index - start) < Math.abs(index - end)
                        || (Math.abs(index - start) == Math.abs(index - end) && index <= start);
                moveThumb(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(index);
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(index);
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(int index) {
        if (draggingStart) {
            int newStart = Math.min(index, end);
            if (newStart != start) {
                start = newStart;
                invalidate();
                if (onTrackRangeListener != null)
                    onTrackRangeListener.onStartRangeChanged(this, start);
            }
        } else {
            int newEnd = Math.max(index, start);
            if (newEnd != end) {
                end = newEnd;
                invalidate();
                if (onTrackRangeListener != null)
                    onTrackRangeListener.onEndRangeChanged(this, end);
            }
        }
    }

    /** Told of the user's moves: a with the new start, b with the new end. */
    public interface OnTrackRangeListener {
        void onStartRangeChanged(SimpleRangeView view, int start);

        void onEndRangeChanged(SimpleRangeView view, int end);
    }
}
