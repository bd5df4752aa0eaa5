/*
 * Shrinks, fades and shifts each ViewPager page according to how far its center is from the
 * pager's center.
 */
package com.braritia.twiddle.transformers;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;

/**
 * Scales view to simulate zoom transition
 */
public class ScaleTransformer implements ViewPager.PageTransformer {

    private ViewPager parentPager;
    private int offsetPx;

    public ScaleTransformer(Context context) {
        offsetPx = dpToPx(context, 180);
    }

    @Override
    public void transformPage(View view, float position) {
        // The pager is looked up from the first page it sees and then reused.
        if (parentPager == null)
            parentPager = (ViewPager) view.getParent();

        int pageWidth = view.getMeasuredWidth();
        int scrollX = parentPager.getScrollX();
        int pagerWidth = parentPager.getMeasuredWidth();
        float viewStart = view.getLeft() - scrollX;

        float centerOffset = viewStart + pageWidth / 2 - pagerWidth / 2;
        // A centered page gets 0, so its scale and alpha are 1. A page one pager width off center
        // gets 0.4, so scale 0.8, alpha 0.4 and a shift of 0.4 times 180 dp toward the center.
        float inverseCenterOffset = centerOffset * 0.4F / pagerWidth;

        float scale = 1 - Math.abs(inverseCenterOffset * 0.5F);
        float alpha = 1 - Math.abs(inverseCenterOffset * 1.5F);

        if (scale > 0) {
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX(-offsetPx * inverseCenterOffset);
            view.setAlpha(alpha);
        }

        // Elevation follows scale, so the centered page is drawn above its neighbours.
        ViewCompat.setElevation(view, scale);
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }
}
