/*
 * A dialog showing an optional title, a description and a Lottie animation; back presses do
 * nothing, and its title and description can be changed while it is shown. The texts and the
 * animation resource are taken in the constructor and applied in onCreate once ButterKnife has
 * bound the views.
 */
package com.braritia.twiddle.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.braritia.twiddle.R;
import com.braritia.twiddle.util.AppUtils;

public class TwiddleProgressDialog extends Dialog implements View.OnClickListener {

    private final String title;
    private final String description;
    TextView titleText;
    TextView descriptionText;
    LottieAnimationView progress;
    /**
     * Zero means the layout's own animation view is left untouched.
     */
    private int animationResId;

    public TwiddleProgressDialog(Context context, String title, String description,
                                 int animationResId) {
        super(context);
        this.title = title;
        this.description = description;
        this.animationResId = animationResId;
    }

    @Override
    public void onClick(View v) {
    }

    public void setProgress(int percent){
    }

    /**
     * Works only after onCreate, since descriptionText stays null until ButterKnife binds it.
     */
    public void setDescription(String description) {
        descriptionText.setText(description);
    }

    /**
     * The empty override means the back button does not cancel this dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progress_dialog);
        if (getWindow() != null){
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ButterKnife.bind(this);

        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        descriptionText.setText(description);
        // For a non-zero resource, the animation is shown centered inside a full-width area 200 dp
        // tall, which replaces the view's layout params.
        if (animationResId != 0) {
            progress.setAnimation(animationResId);
            progress.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            progress.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) AppUtils.dpToPx(200.0F, getContext())));
        }
    }

    /**
     * Writes straight to the bound title view, so it also needs onCreate to have run, and it does
     * not make a title hidden for being empty visible again.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }
}
