/*
 * Range selector over a recording's timeline: a draggable window between two faded areas marks the
 * start and end, in the same units as max. Positions become layout weights proportional to pixel
 * widths and are recomputed on every layout. Each touch-down decides whether the drag moves the
 * start, the end or the whole window. onScroll converts finger motion into range units, checks
 * bounds, then calls setStart, setEnd or moveRange, which relayout and notify their listener.
 */
package com.braritia.twiddle.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.MediaInfo;
import com.braritia.twiddle.util.UiUtils;

import life.knowledge4.videotrimmer.view.TimeLineView;

public class TrimSlider extends LinearLayout{
    ImageView left;
    ImageView right;
    View left_fade;
    View right_fade;
    View slider;
    TimeLineView timeLineView;
    public int max;
    public int start;
    public int end;
    /**
     * Longest allowed range length; onScroll never resizes beyond it.
     */
    private int limit;
    private DataCallback<Integer[]> moveListener;
    private DataCallback<Integer> startListener;
    private DataCallback<Integer> endListener;
    private GestureDetector gestureDetector;

    public int getEnd() {
        return end;
    }

    public int getLimit() {
        return limit;
    }

    public int getMax() {
        return max;
    }

    public int getStart() {
        return start;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recomputed on each layout because the weights depend on getWidth, which is 0 until the
        // view is laid out.
        updateLayout();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(w != oldw)
            updateLayout();
    }

    /**
     * None of the setters check bounds; only onScroll keeps 0 ≤ start ≤ end ≤ max, so other
     * callers must keep it themselves.
     */
    public void setEnd(int end) {
        this.end = end;
        updateLayout();
        if(endListener != null)
            endListener.onDataAvailable(end);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Does not relayout; the new max takes effect at the next updateLayout.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setOnEndRangeListener(DataCallback<Integer> endListener) {
        this.endListener = endListener;
    }

    public void setOnMoveRangeListener(DataCallback<Integer[]> moveListener) {
        this.moveListener = moveListener;
    }

    public void setOnStartRangeListener(DataCallback<Integer> startListener) {
        this.startListener = startListener;
    }

    /**
     * max, start and end come from the recording's duration, start and end; the length limit is fixed
     * at 15000.
     */
    public void setRecording(MediaInfo recording) {
        max = recording.duration;
        start = recording.start;
        end = recording.end;
        limit =  15*1000;
        // updateLayout below may run at width 0 before the view is laid out, which makes every
        // weight 0. This one-shot listener recomputes after the next layout and then removes
        // itself.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateLayout();
                removeOnLayoutChangeListener(this);
            }
        });
        updateLayout();
        timeLineView.setVideo(Uri.fromFile(recording.file), null, null);
    }

    public void setStart(int start) {
        this.start = start;
        updateLayout();
        if(startListener != null)
            startListener.onDataAvailable(start);
    }

    /**
     * Shifts both ends by the same amount, keeping the length; a positive distance moves the range
     * left.
     */
    public void moveRange(int distance){
        this.start -= distance;
        this.end -= distance;
        updateLayout();
        if(moveListener != null)
            moveListener.onDataAvailable(new Integer[]{start, end});
    }

    public TrimSlider(Context context) {
        super(context);
        initView(null, 0);
    }

    public TrimSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public TrimSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    private void updateLayout() {
        int width = getWidth();
        // Weights are pixel widths: width 1000, max 30000, start 6000 and end 15000 give a slider
        // of 300, a left fade of 200 and a right fade of 500. Children have width 0, so
        // LinearLayout splits the space by these weights.
        int weight_slider = (int) (width*(end-start)/(float)max);
        int weight_left = (int) (start/(float)max*width);
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = weight_slider;
        slider.setLayoutParams(params);

        // The fades are 28 dp tall, while the slider fills the full height.
        params = new LayoutParams(0, UiUtils.dpToPx(getContext(), 28));
        params.weight = weight_left;
        left_fade.setLayoutParams(params);

        params = new LayoutParams(0, UiUtils.dpToPx(getContext(), 28));
        params.weight = width - weight_left - weight_slider;
        right_fade.setLayoutParams(params);
    }

    private void initView(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.layout_trimmer_slider, this, true);
        ButterKnife.bind(this);
        gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.OnGestureListener() {
                    int dragMode = 0;

                    @Override
                    public boolean onDown(MotionEvent motionEvent) {
                        Log.e("TrimSlider", "onDown: "+motionEvent.getX() );

                        // With the left handle hidden, every drag moves the whole window.
                        if(left.getVisibility() == View.GONE) {
                            dragMode = 0;
                        }else{
                            // A touch within 18 dp of the slider's left edge drags the start,
                            // within 18 dp of its right edge drags the end, and anywhere else
                            // moves the window. A touch left of the slider gives a negative gap,
                            // so it also drags the start.
                            if((motionEvent.getX()-slider.getLeft())/getResources().getDisplayMetrics().density < 18f)
                                dragMode = -1;
                            else if((slider.getRight()-motionEvent.getX())/getResources().getDisplayMetrics().density < 18f)
                                dragMode = 1;
                            else dragMode = 0;
                        }

                        // Returning true claims the gesture so that scroll events follow.
                        return true;
                    }

                    @Override
                    public void onShowPress(MotionEvent motionEvent) {

                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent motionEvent) {

                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // distanceX is the previous x minus the current x, so dragging right is
                        // negative. With width 1000 and max 30000, a 10 px drag right gives -300
                        // and moves the window 300 later. Motion under one unit truncates to 0 and
                        // still calls the setter with unchanged values.
                        int distance = (int) (distanceX/getWidth()*getMax());
                        switch(dragMode){
                            case -1:
                                // The new start is start - distance, so the new length is end -
                                // start + distance. That length must be at least 13% of max (3900
                                // for max 30000) and at most limit, and start may not drop below
                                // 0. A rejected move still returns true and changes nothing.
                                if((end-start+distance) >= max*0.13f && (end-start+distance) <= limit){
                                    if(start - distance < 0){
                                        return true;
                                    }
                                    setStart(start-distance);
                                }else{
                                    return true;
                                }
                                break;
                            case 0:
                                // Moving keeps the length, so only the outer edges need checking.
                                if(start - distance < 0 || end - distance > max)
                                    return true;
                                moveRange(distance);
                                break;
                            case 1:
                                // The new end is end - distance; the same length rules apply, and
                                // end may not pass max.
                                if((end-start-distance) >= max*0.13f && (end-start-distance) <= limit){
                                    if(end - distance > max){
                                        return true;
                                    }
                                    setEnd(end-distance);
                                }else{
                                    return true;
                                }
                                break;
                        }
                        Log.e("TrimSlider", "start: "+start );
                        Log.e("TrimSlider", "end: "+end );

                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent motionEvent) {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        return false;
                    }
                });
        // Every touch goes to the detector, and its result decides whether the event is consumed.
        setOnTouchListener((view, motionEvent) -> gestureDetector.onTouchEvent(motionEvent));
    }
}
