/*
 * A confirmation dialog with a yes button, an optional no button, an optional title and a
 * description, reporting the choice through a DataCallback<Boolean>. Texts are passed to the
 * constructor and applied in onCreate after ButterKnife binds the views. When a user id is given,
 * the title is hidden and a circular profile photo, loaded asynchronously for that user, is shown
 * in its place.
 */
package com.braritia.twiddle.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.User;

public class TwiddleAlertDialog extends Dialog implements View.OnClickListener {

    private final String title;
    private final String description;
    private final String yesText;
    private final String noText;
    TextView yesBtn;
    TextView noBtn;
    TextView titleText;
    TextView descriptionText;
    ImageView imageView;
    View profilePhotoContainer;
    /**
     * Optional; with no callback set, either button just dismisses the dialog.
     */
    private DataCallback<Boolean> callback;
    private String userId;

    public TwiddleAlertDialog(Activity activity, String title, String description, String yesText, String noText, String userId) {
        super(activity);
        this.title = title;
        this.description = description;
        this.yesText = yesText;
        this.noText = noText;
        this.userId = userId;
    }

    public void setCallback(DataCallback<Boolean> callback) {
        this.callback = callback;
    }

    /**
     * Dismisses before notifying: yes reports true, no reports false, and any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes:
                dismiss();
                if (callback != null) {
                    callback.onDataAvailable(true);
                }
                break;
            case R.id.no:
                dismiss();
                if (callback != null) {
                    callback.onDataAvailable(false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        if (getWindow() != null){
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Fills the view fields through TwiddleAlertDialog_ViewBinding; every line below depends
        // on it.
        ButterKnife.bind(this);
        yesBtn.setText(yesText);
        // A null or empty no text makes this a single-button dialog.
        if (TextUtils.isEmpty(noText)) {
            noBtn.setVisibility(View.GONE);
        } else {
            noBtn.setText(noText);
        }
        // In profile mode the title is hidden whatever the title argument holds, because the title
        // branch below only hides it or sets its text and never makes it visible again.
        if (!TextUtils.isEmpty(userId)) {
            titleText.setVisibility(View.GONE);
            profilePhotoContainer.setVisibility(View.VISIBLE);
            DatabaseUtilities.loadUser(userId, new DataCallback<User>() {
                @Override
                public void onDataAvailable(User user) {
                    // The user loads asynchronously, so the photo is applied only if the dialog is
                    // still showing when the data arrives; a null user leaves the container
                    // without a photo.
                    if (user != null && isShowing()) {
                        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(user.getProfilePhotoSmall())
                                .apply(new RequestOptions().transform(new CircleCrop())
                                        .error(R.drawable.default_profile_circle));
                        requestBuilder.transition(new DrawableTransitionOptions().crossFade());
                        requestBuilder.into(imageView);
                    }
                }
            });
        }
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        descriptionText.setText(description);
        // Both buttons share this class's onClick, which tells them apart by view id.
        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);
    }
}
