/*
 * Runs the optional profile-photo step of sign-up. pickPhoto asks for storage read permission and
 * launches ImagePicker with request code 1. onActivityResult saves the chosen bitmap as a JPEG in
 * app storage, shows a circular preview through Glide, and enables next. hasPhoto gates next,
 * while skip moves on regardless. Both forward the incoming extras plus the file path as
 * profilepic to SignUpEmail. A failed or cancelled pick resets the screen through setEmptyPhoto.
 */
package com.braritia.twiddle.authentication;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.garvonia.androidpermissions.PermissionManager;
import com.braritia.twiddle.R;
import com.braritia.twiddle.activities.LocaleBaseActivity;
import com.braritia.twiddle.util.ImagePicker;
import com.braritia.twiddle.util.UiUtils;

import java.io.FileOutputStream;
import java.util.Collections;

public class SignUpPhoto extends LocaleBaseActivity {

    View pickProfilePhoto;
    View photoLayout;
    ImageView profilePhoto;
    View cancelPhoto;
    View skip;
    TextView next;


    /**
     * Path of the saved JPEG: empty after a reset, and null if no pick has returned yet. It is
     * passed unchanged as profilepic, and AuthHelper.signUp treats null or empty as no photo.
     */
    private String photoPath;
    /**
     * Matches the next button's enabled look; it is changed only by setNextEnabled.
     */
    boolean hasPhoto = false;

    private void showPhoto(Bitmap photo) {

        UiUtils.fadeOutAndHide(skip);

        setNextEnabled(true);


        RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                .load(photo)
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new Transformation[]{new CircleCrop()}));


        // Both listener methods return false, so Glide still places the drawable into profilePhoto
        // itself. A load failure only logs and shows a toast, and next stays enabled.
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Crashlytics.logException(e);
                Toast.makeText(SignUpPhoto.this, "Loading failed", Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                photoLayout.setVisibility(View.VISIBLE);
                return false;
            }
        })
                .into(profilePhoto);
    }

    /**
     * Only styling and hasPhoto change here; the button stays clickable, and next() checks
     * hasPhoto instead.
     */
    private void setNextEnabled(boolean enabled) {
        hasPhoto = enabled;
        if (enabled) {
            next.setBackground(getResources()
                    .getDrawable(R.drawable.button_background_gradient_high_radius));
            next.setTextColor(getResources().getColor(R.color.white));
        } else {
            next.setBackground(getResources()
                    .getDrawable(R.drawable.button_background_gradient_high_radius_disabled));
            next.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a non-OK result also calls setEmptyPhoto, so cancelling a
        // second pick discards the photo chosen before.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            try {
                Bitmap finalBitmap = ImagePicker.getImageFromResult(this, resultCode, data);

                // The file name is fixed inside the app's files directory, so each pick overwrites
                // the last one. Quality 100 is the JPEG maximum.
                photoPath = getFilesDir().getPath() + "/profilephoto.jpg";
                FileOutputStream out = new FileOutputStream(photoPath);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

                // showPhoto starts an asynchronous load, while showPhotoLayout shows the layout
                // right away without waiting for it.
                showPhoto(finalBitmap);

                showPhotoLayout();

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                setEmptyPhoto();
                UiUtils.showMessageDialog(this, getString(R.string.image_not_exists_error));
            }


        } else {
            setEmptyPhoto();

        }
    }

    private void showPhotoLayout() {
        photoLayout.setVisibility(View.VISIBLE);
    }

    private void goToSignUpEmail() {
        Intent intent = new Intent(this, SignUpEmail.class);
        // Carries forward everything the previous step put on the intent and adds profilepic.
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("profilepic", photoPath);
        startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_photo);

        ButterKnife.bind(this);

        c.h.a.a.a.b.GlideFaceDetector.initialize(this);

    }

    void back() {
        onBackPressed();
    }

    void next() {
        if(hasPhoto) {
            goToSignUpEmail();
        }
    }

    void skip() {
        goToSignUpEmail();
    }

    void pickPhoto() {

        // The picker only launches after READ_EXTERNAL_STORAGE is granted; a denial shows a
        // message and changes no state.
        PermissionManager.getInstance(this).checkPermissions(Collections.singleton(Manifest.permission.READ_EXTERNAL_STORAGE),
                new PermissionManager.PermissionRequestListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Request code 1 is the one onActivityResult checks for.
                        startActivityForResult(ImagePicker.createPickerIntent(SignUpPhoto.this), 1);
                    }

                    @Override
                    public void onPermissionDenied() {
                        UiUtils.showMessageDialog(SignUpPhoto.this, getString(R.string.access_needed_photo));
                    }
                });
    }

    /**
     * Undoes showPhoto: it clears the path, disables next, hides the preview, and fades skip back
     * in. The saved file stays on disk.
     */
    void setEmptyPhoto() {
        photoPath = "";
        setNextEnabled(false);
        photoLayout.setVisibility(View.GONE);
        UiUtils.fadeInView(skip);
    }

    /**
     * Bound to taps on the shown photo so that they do nothing.
     */
    void noop() {
    }
}
