/*
 * Card holding three image views, bound by ButterKnife from the inflated layout, that callers fill
 * through the getters. An optional placeholder attribute puts the same drawable into all three,
 * and setImageNumber hides the unused trailing images.
 */
package com.braritia.twiddle.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;

import com.braritia.twiddle.R;
import com.braritia.twiddle.Styleables;

public class RecommendationImages extends CardView {
    ImageView image1;
    ImageView image2;
    ImageView image3;

    private Drawable placeholderDrawable;

    public RecommendationImages(Context context) {
        super(context);
        initView(null, 0);
    }

    private void initView(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.recommendation_imageview,this);
        ButterKnife.bind(this);
        final TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.RecommendationImages, defStyle, 0);
        // Without this attribute the images keep whatever the layout gives them.
        if(a.hasValue(R.styleable.RecommendationImages_recommendationPlaceholder)){
            placeholderDrawable = a.getDrawable(R.styleable.RecommendationImages_recommendationPlaceholder);
            image1.setImageDrawable(placeholderDrawable);
            image2.setImageDrawable(placeholderDrawable);
            image3.setImageDrawable(placeholderDrawable);
        }
        a.recycle();
        // No extra corner-overlap padding and zero elevation, so the card adds no inset or shadow
        // around the images.
        setPreventCornerOverlap(false);
        setCardElevation(0);
    }


    public RecommendationImages(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public RecommendationImages(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    public ImageView getImage1() {
        return image1;
    }

    public ImageView getImage2() {
        return image2;
    }

    public ImageView getImage3() {
        return image3;
    }

    /**
     * A count of 1 hides images 2 and 3, and 2 hides image 3. Other counts change nothing, and no
     * case makes a hidden image visible again.
     */
    public void setImageNumber(int imageCount) {
        switch (imageCount){
            case 1:
                image2.setVisibility(GONE);
                // fall through: one image also hides the third
            case 2:
                image3.setVisibility(GONE);
        }
    }
}
