/*
 * Overlay that holds a spinner and an error panel with an image and a description. The
 * constructors inflate its layout and apply styled attributes for alignment and colors.
 * showLoading switches to the spinner and fades the view in. setLoading either fades the whole
 * view out or swaps the spinner for the error panel.
 */
package com.braritia.twiddle.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.braritia.twiddle.R;
import com.braritia.twiddle.Styleables;
import com.braritia.twiddle.util.UiUtils;

public class LoadingView extends FrameLayout {
    TextView  descriptionView;
    View      errorPanel;
    SpinKitView progressBar;
    ImageView errorImage;

    int alignment;
    int textColor, progressColor;

    public LoadingView(Context context) {
        super(context);
        initView(null, 0);
    }


    private void initView(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.loading_view, this);
        descriptionView = findViewById(R.id.error_panel_description);
        errorPanel = findViewById(R.id.error_panel);
        progressBar = findViewById(R.id.progress_bar);
        errorImage = findViewById(R.id.error_image);

        // Defaults are alignment 0, black description text and a colorAccent spinner. All values
        // are read before recycle frees the array.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.LoadingView, defStyle, 0);
        alignment = a.getInt(R.styleable.LoadingView_loadingAlignment, 0);
        textColor = a.getColor(R.styleable.LoadingView_loadingDescriptionColor,Color.BLACK);
        progressColor = a.getColor(R.styleable.LoadingView_loadingSpinnerColor, getResources().getColor(R.color.colorAccent));

        a.recycle();

        // Alignment 0 centers both children, 1 puts them at the top centre, and any other value at
        // the bottom centre. The casts need both children to sit in a FrameLayout.
        int alignmentValue;
        if(alignment == 0) alignmentValue = Gravity.CENTER;
        else if(alignment == 1) alignmentValue = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        else alignmentValue = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        ((FrameLayout.LayoutParams)errorPanel.getLayoutParams()).gravity = alignmentValue;
        ((FrameLayout.LayoutParams)progressBar.getLayoutParams()).gravity = alignmentValue;
        descriptionView.setTextColor(ColorStateList.valueOf(textColor));
        progressBar.setColor(progressColor);
    }

    public void setErrorImage(int resource){
        this.errorImage.setImageResource(resource);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }



    /**
     * Calls fadeOutAndMakeInvisible on the whole view only when loading is true and the view is
     * visible. Otherwise, including loading true on a hidden view, it hides the spinner and fades
     * in the error panel.
     */
    public void setLoading(Boolean loading){
        if(loading && getVisibility() == View.VISIBLE){
            UiUtils.fadeOutAndMakeInvisible(this);
        }else{
            UiUtils.fadeOutAndMakeInvisible(progressBar);
            UiUtils.fadeInView(errorPanel);
        }
    }


    public void setErrorText(String text){
        descriptionView.setText(text);
    }

    /**
     * The error panel is hidden at once rather than faded, and the view is faded in only when it
     * is not already visible.
     */
    public void showLoading() {
        errorPanel.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if(getVisibility() != VISIBLE)
            UiUtils.fadeInView(this);
    }
}
