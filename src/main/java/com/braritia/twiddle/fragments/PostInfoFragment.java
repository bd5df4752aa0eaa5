/*
 * Shows the details of one post in a bottom sheet: its description, the poster's photo and name, a
 * follow button and the post's sounds. newInstance stores the Twiddle2 as a Serializable argument,
 * onCreate reads it back, and setupDialog then inflates the layout, clears the sheet's background
 * and calls bindViews, which starts the sound and poster loads. onCreate therefore has to run
 * before setupDialog, because bindViews reads the post. Results come back through DataCallback and
 * are applied only while the fragment still has a context or activity.
 */
package com.braritia.twiddle.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.adapters.SoundBrowserAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.Sound;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.navigation.FragmentListener;
import com.braritia.twiddle.util.AppUtils;

import java.util.ArrayList;

public class PostInfoFragment extends BottomSheetDialogFragment {

    RecyclerView sounds;

    View loadingView;

    TextView follow;
    ImageView profilePhoto;
    TextView profileName;
    TextView description;

    private Twiddle2 twiddle;
    private User user;


    private void bindViews(View v) {
        ButterKnife.bind(this, v);

        // TextUtils.isEmpty is true for both null and "", so either case shows the no-description
        // string.
        if (TextUtils.isEmpty(twiddle.description))
            description.setText(R.string.no_description);
        else
            description.setText(twiddle.description);

        if (twiddle != null) {
            loadSounds(new DataCallback<ArrayList<Sound>>() {
                @Override
                public void onDataAvailable(final ArrayList<Sound> loadedSounds) {
                    if (getActivity() == null || getActivity() == null || !isAdded())
                        return;

                    // Once the sounds arrive, the sound list is filled and the progress view
                    // hidden together.
                    sounds.setAdapter(new SoundBrowserAdapter(getActivity(), loadedSounds,
                            false, false, false));
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onDataError(String error) {
                    Crashlytics.log(error);

                    // The progress view is hidden through runOnUiThread, which needs the activity,
                    // so nothing is posted when it is null.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> loadingView.setVisibility(View.GONE));
                }
            });

            loadPosterInfo();
        }
    }

    /**
     * Poster details and follow status are requested by separate calls, so either one can finish
     * first.
     */
    private void loadPosterInfo() {
        twiddle.getUser(new DataCallback<User>() {
            @Override
            public void onDataAvailable(User value) {
                if (getContext() == null)
                    return;

                // follow() takes the name for its toast through getUser, as a tap can come first.
                user = value;

                com.bumptech.glide.Glide.with(getContext())
                        .load(value.getProfilePhotoSmall())
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .transform(new CircleCrop()))
                        .into(profilePhoto);

                profileName.setText(value.username);
            }
        });

        // Anonymous users always see the button, and tapping it leads to sign-in in follow(). For
        // a signed-in user viewing someone else's post, the button shows only when isFollowing
        // reports false. On the user's own post no request is made and the layout's visibility is
        // kept.
        if (TwiddleApp.isAnonymous())
            follow.setVisibility(View.VISIBLE);
        else if (!twiddle.postedById.equals(TwiddleApp.getAuth().getCurrentUser().getUid())) {
            DatabaseUtilities.isFollowing(twiddle.postedById, new DataCallback<Boolean>() {
                @Override
                public void onDataAvailable(Boolean value) {
                    if (!value)
                        follow.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            twiddle = (Twiddle2) getArguments().getSerializable("twiddle");
        }
    }

    /**
     * Sends the follow request and hides the button straight away without waiting for a reply; the
     * toast with the poster's name appears when getUser answers.
     */
    void follow() {
        if (TwiddleApp.isAnonymous()) {
            AppUtils.requireSignIn(getActivity());
            return;
        }

        DatabaseUtilities.followUser(twiddle.postedById);
        // The poster may still be loading when the follow status has shown the button.
        twiddle.getUser(new DataCallback<User>() {
            @Override
            public void onDataAvailable(User value) {
                if (getContext() != null)
                    Toast.makeText(getContext(), String.format(getString(R.string.started_following), value.username), Toast.LENGTH_SHORT).show();
            }
        });
        follow.setVisibility(View.GONE);
    }

    /**
     * Opens the poster's profile from the photo or the name. Nothing happens unless the activity
     * is a FragmentListener and the post is set.
     */
    void openProfile() {
        if (getActivity() instanceof FragmentListener) {
            if (twiddle == null)
                return;

            AppUtils.openUserProfile(getActivity(), twiddle.postedById);
        }
    }

    /**
     * The post travels as a Serializable argument under "twiddle" and is read back in onCreate().
     */
    public static PostInfoFragment newInstance(Twiddle2 twiddle) {
        PostInfoFragment fragment = new PostInfoFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("twiddle", twiddle);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent, because the dialog takes it as its content on the next line.
        View view = getActivity().getLayoutInflater().inflate(R.layout.postinfo_dialog, null, false);
        dialog.setContentView(view);
        // This is the material bottom sheet container that the dialog wraps around the content.
        FrameLayout bottomSheet = (FrameLayout) dialog.getWindow().findViewById(R.id.design_bottom_sheet);
        // Fully transparent, so only the inflated layout's own background shows.
        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
        bindViews(view);
    }

    /**
     * Fetches the sounds used by this post.
     */
    private void loadSounds(DataCallback<ArrayList<Sound>> callback) {
        DatabaseUtilities.loadTwiddleSounds(twiddle, callback);
    }
}
