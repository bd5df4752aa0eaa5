/*
 * Draws a packed waveform as a row of 2 dp bars on a 2.5 dp pitch, stretching or thinning the
 * samples to fit the width. Bars whose left edge falls in the range set by setRange use the accent
 * color, and the rest use the hint color. The size is stored on layout, so nothing is drawn before
 * the first layout.
 */
package com.braritia.twiddle.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.braritia.twiddle.R;

public class SoundWaveformView extends View {
    private byte[] waveform;
    private Paint hintPaint;
    private Paint accentPaint;
    private int width;
    private int height;
    private float rightBound;
    private int leftBound;

    public SoundWaveformView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        hintPaint = new Paint();
        accentPaint = new Paint();
        waveform = null;
        hintPaint.setStrokeWidth(1f);
        hintPaint.setAntiAlias(true);
        hintPaint.setColor(ContextCompat.getColor(getContext(), R.color.appColorHint));
        accentPaint.setStrokeWidth(1f);
        accentPaint.setAntiAlias(true);
        accentPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(waveform == null || width == 0) return;

        // This is integer division: 300 px at density 2 gives 300/5 = 60 bars, and a width below
        // one pitch draws nothing.
        float barCount = width/dpToPx(2.5f);
        if(barCount <= 0.1f) return;
        // Samples read are 8/10 of the byte count, e.g. 100 bytes gives 80. The step is samples
        // per bar, here 80/60 ≈ 1.33.
        int values = waveform.length*8/10;
        float step = values/barCount;
        int top = height - dpToPx(28f);
        top /= 2;
        float start;
        float end;
        int drawn = 0;
        float next = 0;
        int last = 0;
        for(int i=0;i<values;++i){
            // next advances by step until its integer part passes i, and repeat counts how many
            // bars this sample fills. With step 1.33, samples 3, 7, … are skipped and the rest
            // draw once; with step 0.5, each sample draws twice.
            if(i == last) {
                int repeat = 0;
                while(last == i){
                    next += step;
                    last = (int) next;
                    repeat++;
                }
                // samples are packed as 5-bit values, a sample may span two bytes
                byte value;
                // Sample i starts at bit 5i. For i=1 it takes the top three bits of byte 0, then
                // shifts in the low two bits of byte 1 below them.
                int bit = i * 5;
                int index = bit / 8;
                int bl = bit - (index * 8);
                int br = 8 - bl;
                int start_l = Math.min(5, br);
                int bm = 5 - start_l;
                bl = 2<<(start_l-1);
                bl--;
                value = (byte) ((waveform[index]>>(bit-(index*8)))&bl);
                if(bm > 0) {
                    bl = bm;
                    value = (byte) (value << bl);
                    bl = 2 << (bl - 1);
                    bl--;
                    value |= (waveform[++index] & bl);
                }
                for(int r=0;r<repeat;++r){

                    start = dpToPx(2.5f)*drawn;
                    // Scales 0..31 to 0..28 with a floor of 1 before conversion to pixels.
                    float val = value*28/31f;
                    float barTop = dpToPx(28f-Math.max(1,val))/2f+top;
                    end = height - dpToPx(28f-Math.max(1,val))/2f;
                    if(start > leftBound && start < rightBound && start+dpToPx(2f) < rightBound) {
                        canvas.drawRect(start, barTop, start + dpToPx(2f), end, accentPaint);
                    }else{
                        canvas.drawRect(start, barTop, start + dpToPx(2f), end, hintPaint);
                        // A bar that straddles rightBound, or starts exactly at leftBound, is
                        // repainted in accent over the hint.
                        if(start < rightBound && start >= leftBound) {
                            canvas.drawRect(start, barTop, start + dpToPx(2f), end, accentPaint);
                        }
                    }
                    drawn++;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    public SoundWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void setWaveform(byte[] waveform) {
        this.waveform = waveform;
        invalidate();
    }

    /**
     * The bounds are fractions of the current width, e.g. width 400 with 0.25..0.5 gives 100 and
     * 200. Only rightBound is clamped to 0..width, and before layout both bounds are 0.
     */
    public void setRange(float start, float end){
        rightBound = width*end;
        rightBound = (int) Math.ceil(rightBound);
        leftBound = (int) Math.ceil(width*start);
        if(rightBound < 0) rightBound = 0;
        if(rightBound > width) rightBound = width;
        invalidate();
    }

    /**
     * Rounds up, e.g. 2.5 dp at density 1.5 is 3.75 and becomes 4 px.
     */
    public int dpToPx(float dp) {
        if(dp==0)
            return 0;
        return (int) Math.ceil(dp * getContext().getResources().getDisplayMetrics().density);
    }
}
