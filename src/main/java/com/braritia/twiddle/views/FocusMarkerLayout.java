package com.braritia.twiddle.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.braritia.twiddle.util.UiUtils;

/**
 * Overlay on the camera preview that shows a ring where the user tapped to focus. The ring shrinks
 * onto the point, stays a moment and fades out.
 */
public class FocusMarkerLayout extends FrameLayout {
    private final View marker;
    private final int markerSize;

    public FocusMarkerLayout(Context context) {
        this(context, null);
    }

    public FocusMarkerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        markerSize = UiUtils.dpToPx(context, 64);

        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(UiUtils.dpToPx(context, 2), Color.WHITE);

        marker = new View(context);
        marker.setBackground(ring);
        marker.setAlpha(0f);
        addView(marker, new LayoutParams(markerSize, markerSize));
    }

    /**
     * x and y are in this layout's pixels, the same as the tap on the preview it covers.
     */
    public void focus(float x, float y) {
        marker.animate().cancel();
        marker.setTranslationX(x - markerSize / 2f);
        marker.setTranslationY(y - markerSize / 2f);
        marker.setScaleX(1.36f);
        marker.setScaleY(1.36f);
        marker.setAlpha(1f);

        marker.animate().scaleX(1f).scaleY(1f).setStartDelay(0).setDuration(300)
                .withEndAction(() -> marker.animate().alpha(0f).setStartDelay(750).setDuration(800));
    }
}
