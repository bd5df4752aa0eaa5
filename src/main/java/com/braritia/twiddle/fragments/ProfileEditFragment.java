/*
 * Lets the signed-in user edit the profile passed in as arguments. onViewCreated reads the User
 * and fills the name, username, description and photo views before it attaches the listeners, so
 * the description watcher starts from the loaded text. Save splits the name field into first and
 * last name and writes it, checks the username locally, then hands the new and current username to
 * AuthHelper with a ProfileSaveCallback. A picked image that arrives in onActivityResult is
 * uploaded, its URL is stored and the photo is reloaded, with a progress dialog shown until that
 * work ends. The editMode flag, true from creation, decides whether tapping the photo starts a
 * photo change and whether back asks for confirmation.
 */
package com.braritia.twiddle.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import c.i.a.KeyboardToggleHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.garvonia.androidpermissions.PermissionManager;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.authentication.AuthHelper;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.TwiddleUploader;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.navigation.BackPressHandler;
import com.braritia.twiddle.util.ImagePicker;
import com.braritia.twiddle.util.UiUtils;

import java.util.Collections;

/**
 * Registered with KeyboardToggleHelper between onAttach and onDetach; as a BackPressHandler its
 * onBackPressed returns true while editMode holds and false otherwise.
 */
public class ProfileEditFragment extends Fragment implements BackPressHandler, KeyboardToggleHelper.Listener {

    /**
     * These view fields are filled by ProfileEditFragment_ViewBinding when ButterKnife.bind runs
     * in onCreateView, and are null before that.
     */
    View edit_photo;

    AppCompatEditText name;

    AppCompatEditText description;

    AppCompatEditText username;

    View save;

    NestedScrollView scrollView;

    ImageView profile_photo;

    /**
     * Cleared only after the user confirms leaving in onBackPressed; while true, tapping the photo
     * acts like the edit-photo button and back shows the warning dialog.
     */
    boolean editMode = true;
    /**
     * Read from the "user" argument in onViewCreated; its username is sent to the availability
     * check as the current value.
     */
    private User user;

    /**
     * Stores the User as a Serializable under "user", the key onViewCreated reads back.
     */
    public static Fragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        Fragment fragment = new ProfileEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onViewCreated after populateViews, so the description watcher is created with
     * the loaded text already in the field.
     */
    private void setupListeners() {
        // The edit-photo button only asks PermissionManager for READ_EXTERNAL_STORAGE; what
        // follows is up to ProfilePermissionCallback, which is given this fragment.
        edit_photo.setOnClickListener(v -> PermissionManager.getInstance(getContext()).checkPermissions(
                Collections.singleton(Manifest.permission.READ_EXTERNAL_STORAGE),
                new ProfilePermissionCallback(ProfileEditFragment.this)));

        profile_photo.setOnClickListener(v -> {
            // callOnClick reuses the edit-photo listener, so both views lead to the same
            // permission request.
            if (editMode) edit_photo.callOnClick();
        });

        // Limit number of lines allowed to 5
        description.addTextChangedListener(new TextWatcher() {
            // Starts as the loaded text, so a first edit past the limit has a text to go back to.
            String previousText = String.valueOf(description.getText());
            // Cursor position taken before each change; because a rejected change restores
            // previousText, the text before every change equals previousText, so this index stays
            // valid for it.
            int previousSelection;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousSelection = description.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself before setText so that restoring the old text does
                // not re-enter afterTextChanged, then reattaches at the end.
                description.removeTextChangedListener(this);
                // getLineCount counts lines as laid out in the field, so a long wrapped paragraph
                // can pass 5 without any newline.
                if (description.getLineCount() > 5) {
                    description.setText(previousText);
                    description.setSelection(previousSelection);
                } else {
                    // Accepted text becomes the fallback for the next change.
                    previousText = description.getText().toString();
                }
                description.addTextChangedListener(this);
            }
        });


        // Save
        save.setOnClickListener(v -> {
            // Split on single spaces: "Ada King Byron" gives firstname "Ada" and lastname "King
            // Byron"; "Ada  King" gives ["Ada", "", "King"], the builder makes " King " and trim
            // yields "King".
            String namePart[] = String.valueOf(name.getText()).split(" ");
            StringBuilder lastnameBuilder = new StringBuilder();
            if (namePart.length > 1) {
                String firstname = namePart[0];
                int position = 1;
                while (position < namePart.length) {
                    lastnameBuilder.append(namePart[position]).append(" ");
                    position++;
                }
                String lastname = lastnameBuilder.toString().trim();
                DatabaseUtilities.setName(TwiddleApp.getAuth().getCurrentUser().getUid(), firstname, lastname);
            } else if (namePart.length == 1) {
                DatabaseUtilities.setName(TwiddleApp.getAuth().getCurrentUser().getUid(), namePart[0], "");
            } else {
                Toast.makeText(getContext(), R.string.please_enter_valid_name, Toast.LENGTH_SHORT).show();
                return;
            }

            // Username check
            if (TextUtils.isEmpty(username.getText())) {
                Toast.makeText(getContext(), R.string.empty_username, Toast.LENGTH_SHORT).show();
                return;
            }

            // Any space, leading and trailing ones included, rejects the username.
            if (String.valueOf(username.getText()).contains(" ")) {
                Toast.makeText(getContext(), R.string.username_no_spaces, Toast.LENGTH_SHORT).show();
                return;
            }

            // AuthHelper gets the entered username and the current user.username; its answer goes
            // to ProfileSaveCallback, which is given this fragment.
            AuthHelper.checkUsernameAvailable(String.valueOf(
                    username.getText()), user.username, new ProfileSaveCallback(this));

        });
    }

    /**
     * Returns early when detached; a missing user shows a toast and triggers back instead of
     * filling the views.
     */
    private void populateViews() {
        if (getContext() == null) return;
        if (user == null) {
            Toast.makeText(getContext(), "User failed to load", Toast.LENGTH_SHORT).show();
            if (getActivity() != null) getActivity().onBackPressed();
            return;
        }

        // The name is rebuilt as "firstname lastname", e.g. "Ada King", which the Save split turns
        // back into the same two parts.
        name.setText(String.format("%s %s", user.firstname, user.lastname));
        username.setText(user.username);
        description.setText(user.description);
        RequestBuilder<Drawable> requestBuilder = Glide
                .with(getContext())
                .load(user.profilePhotoUrl)
                .apply(new RequestOptions()
                        .error(R.drawable.default_profile)
                        .placeholder(R.drawable.default_profile)
                        .transform(new c.h.a.a.a.FaceCenterCrop()));

        requestBuilder.transition(new DrawableTransitionOptions().crossFade());
        requestBuilder.into(profile_photo);
    }

    /**
     * Releases the GlideFaceDetector that onViewCreated initialized before the first
     * FaceCenterCrop load.
     */
    @Override public void onDestroy() {
        c.h.a.a.a.b.GlideFaceDetector.releaseDetector();
        super.onDestroy();
    }

    @Override public void onDetach() {
        // Pairs with the addListener call in onAttach.
        KeyboardToggleHelper.removeListener(this);
        super.onDetach();
    }

    /**
     * Bound to the back view by ProfileEditFragment_ViewBinding; it routes through the activity's
     * back handling instead of closing directly.
     */
    void back() {
        if (getActivity() != null) getActivity().onBackPressed();
    }

    @Override public boolean onBackPressed() {
        if (editMode) {
            UiUtils.showWarningDialog(getActivity(),
                    getString(R.string.exit_edit_mode_confirm), new DataCallback<Boolean>() {
                        @Override public void onDataAvailable(Boolean data) {
                            if (data) {
                                // editMode is cleared before the back press is repeated, so if
                                // that press reaches this method again it returns false; a
                                // declined dialog leaves editMode true and nothing happens.
                                editMode = false;
                                getActivity().onBackPressed();
                            }
                        }

                        // Dialog errors are ignored, leaving the screen in edit mode.
                        @Override public void onDataError(String error) {
                        }
                    });
            return true;
        }
        return false;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        // bind must run before the scroll listener below touches scrollView.
        ButterKnife.bind(this, view);

        //Listener to make photo stickier
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // The photo shrinks as content scrolls: height = profile_photo_height − 0.9 × scrollY,
            // clamped at 0; with a 300px dimension and scrollY 100 it is 210px, and from scrollY
            // 334 on it is 0.
            double currHeight;
            try {
                currHeight = getResources().getDimension(R.dimen.profile_photo_height)
                        - scrollView.getScrollY() * 0.9;
            } catch (Exception e) {
                Crashlytics.logException(e);
                return;
            }
            try {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, (int) Math.max(0, currHeight));
                // Gravity BOTTOM keeps the photo's bottom edge fixed while its height shrinks.
                lp.gravity = Gravity.BOTTOM;
                profile_photo.setLayoutParams(lp);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        });

        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {

        // Arguments come from newInstance; user must be set before populateViews reads it.
        user = (User) getArguments().getSerializable("user");
        // The detector is initialized before populateViews starts the FaceCenterCrop load.
        c.h.a.a.a.b.GlideFaceDetector.initialize(getContext());
        populateViews();
        setupListeners();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Keyboard visibility changes are received but not acted on.
     */
    @Override public void onToggle(boolean visible) {
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Registered with the activity on attach and removed again in onDetach.
        KeyboardToggleHelper.addListener(getActivity(), this);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; any other result returns without doing
        // anything.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            //Retrieve Photo
            Bitmap bitmap;
            // A failure while reading the picked image is logged and reported before any progress
            // dialog is opened.
            try {
                bitmap = ImagePicker.getImageFromResult(getContext(), resultCode, data);
            } catch (Exception e) {
                Crashlytics.logException(e);
                Toast.makeText(getContext(), R.string.error_photo_upload, Toast.LENGTH_SHORT).show();
                return;
            }

            //Start Upload
            Dialog progressDialog = UiUtils.showProgressDialog(getActivity(),
                    getString(R.string.please_wait), getString(R.string.uploading_photo));

            // The progress dialog stays up until a callback dismisses it, either after the URL is
            // stored or through showUploadError.
            try {
                TwiddleUploader.uploadProfilePhoto(
                        TwiddleApp.getAuth().getCurrentUser().getUid(), bitmap, null, new DataCallback<Uri>() {

                            @Override
                            public void onDataError(String error) {
                                showUploadError();
                            }

                            @Override
                            public void onDataAvailable(final Uri uri) {
                                // A null URI counts as a failed upload.
                                if (uri != null) {
                                    // Finish and show
                                    DatabaseUtilities.setProfilePhotoUrl(uri,
                                            new DataCallback<Boolean>() {

                                                @Override
                                                public void onDataAvailable(final Boolean data) {
                                                    // Answers that arrive after the fragment loses its
                                                    // activity are dropped; dialog and Glide work is
                                                    // posted to the UI thread.
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(() -> {
                                                            // A false result from the URL write is handled like
                                                            // an error.
                                                            if (data) {
                                                                progressDialog.dismiss();
                                                                // Reload the new photo after a short delay
                                                                new Handler().postDelayed(
                                                                        () -> Glide
                                                                                .with(getActivity())
                                                                                .load(uri.toString())
                                                                                .apply(new RequestOptions()
                                                                                        .error(R.drawable.default_profile))
                                                                                .into(profile_photo), 100);
                                                            } else {
                                                                showUploadError();
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onDataError(String error) {
                                                    showUploadError();
                                                }
                                            });
                                } else {
                                    showUploadError();
                                }
                            }

                            // Shared by every failure path after the upload starts: upload error,
                            // null URI, URL write error, and a false write result.
                            private void showUploadError() {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        progressDialog.dismiss();
                                        Toast.makeText(getActivity(), R.string.error_photo_upload, Toast.LENGTH_SHORT).show();
                                    });
                                }
                            }
                        });
            } catch (Exception e) {
                // Exceptions thrown while starting the upload, including from
                // getCurrentUser().getUid(), close the dialog and show image_not_exists_error.
                if (progressDialog != null) progressDialog.dismiss();
                e.printStackTrace();
                Crashlytics.logException(e);
                UiUtils.showMessageDialog(getActivity(),
                        getString(R.string.image_not_exists_error));
            }
        }
    }
}
