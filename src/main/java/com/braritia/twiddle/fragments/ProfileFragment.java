/*
 * Shows a user's profile, with a TwiddleListFragment below it. onCreate takes the id from the
 * arguments, and onViewCreated wires the listeners and places the list child. Each loadProfile
 * fills the counts, text and photo, then asks whether the signed-in user follows this profile. The
 * follow button's tag holds that answer as a Boolean, set only by updateFollowState; the follow
 * click reads it to choose between following and a confirmation to unfollow, and does nothing
 * while the tag is unset. user and followerCount stay null until the first load returns, and the
 * listeners that need them return early until then.
 */
package com.braritia.twiddle.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import c.h.a.a.a.FaceCenterCrop;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.braritia.twiddle.activities.FragmentHostActivity;
import com.braritia.twiddle.activities.SettingsActivity;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.messaging.MessagingUtilities;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.navigation.FragmentListener;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

/**
 * Shows a profile by uid; an empty uid means the signed-in user. loadProfile runs from onResume(),
 * so the profile is fetched again each time that callback fires.
 */
public class ProfileFragment extends Fragment implements TwiddleListFragment.ItemListener {

    /**
     * These view fields are filled by ProfileFragment_ViewBinding during ButterKnife.bind in
     * onCreateView.
     */
    TextView name;

    TextView description;

    TextView username;

    TextView videos;

    TextView following;

    TextView followers;

    View profile_settings;

    ImageView profile_photo;

    View follow;

    TextView follow_text;

    NestedScrollView scrollView;

    View more;

    View message;

    View settings;

    View videosNumberLayout;

    View followingNumberLayout;

    View followersNumberLayout;

    View followPlusSign;


    /**
     * From the "user_id" argument; loadProfile replaces an empty value with the signed-in uid.
     */
    private String profileId;
    /**
     * Set on each successful load; used for follow calls and passed to the edit screen and the
     * chat.
     */
    User user;
    /**
     * Seeded from user.followedCount on load and raised locally on follow, so the shown count
     * changes before any reload.
     */
    Long followerCount;

    /**
     * @param uid If this is empty, current signed in user is fetched
     */
    public static Fragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("user_id", uid);

        Fragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupListeners() {
        follow.setOnClickListener(v -> {
            // Taps before the profile loads or after detach are ignored; anonymous users get a
            // sign-in prompt instead.
            if (user == null || getActivity() == null) return;

            if (TwiddleApp.isAnonymous()) {
                AppUtils.showSignInPrompt(getActivity(), false);
                return;
            }

            // The tag is a Boolean only after updateFollowState has run; until the isFollowing
            // answer arrives it is unset and a tap does nothing.
            Object followingState = follow.getTag();
            if (followingState instanceof Boolean) {

                // Unfollowing goes through a confirmation dialog answered by FollowCallback, which
                // is given this fragment, with profileId passed to the dialog.
                if ((boolean) followingState) {
                    // Show confirmation before unfollowing

                    UiUtils.showAlertDialog(getActivity(),
                            String.format(getString(R.string.stop_following_warning), user.username),
                            profileId, getString(R.string.cancel), getString(R.string.unfollow),
                            new FollowCallback(ProfileFragment.this));
                } else {
                    // Follow
                    DatabaseUtilities.followUser(user.id);
                    // Following changes the button, toast and count right after followUser,
                    // without waiting for any answer; e.g. 41 followers show as 42.
                    updateFollowState(true);
                    Toast.makeText(getActivity(), String.format(getString(R.string.you_started_following), user.username), Toast.LENGTH_SHORT).show();
                    followerCount++;
                    followers.setText(AppUtils.formatCount(followerCount));
                }
            }
        });

        // If the user profile opened themselves, this will be the Edit Profile section
        profile_settings.setOnClickListener(v -> {

            // The extras carry the screen type and the loaded User as a Serializable.
            if (getActivity() != null) {
                if (user == null) return;
                Intent editProfileIntent = new Intent(getActivity(),
                        FragmentHostActivity.class);
                editProfileIntent.putExtra("type", "profile_edit");
                editProfileIntent.putExtra("user", user);
                getActivity().startActivity(editProfileIntent);
            }
        });

        followingNumberLayout.setOnClickListener(v -> {
            if (user == null) {
                return;
            }
            // The list dialog is added to the child fragment manager under "PROFILE_DIALOG"; the
            // following and followers layouts differ only in the number passed, 3 or 4.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(ProfileListDialogFragment.newInstance(user.id,
                    3), "PROFILE_DIALOG");
            transaction.commit();
        });

        followersNumberLayout.setOnClickListener(v -> {
            if (user == null) {
                return;
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(ProfileListDialogFragment.newInstance(user.id,
                    4), "PROFILE_DIALOG");
            transaction.commit();
        });

        message.setOnClickListener(v -> {
            if (user == null) {
                return;
            }
            if (TwiddleApp.isAnonymous()) {
                AppUtils.showSignInPrompt(getActivity(), false);
                return;
            }
            // Chat opens only for a loaded user and a non-anonymous viewer.
            MessagingUtilities.showChatDetail(getActivity(), user);
        });
    }

    private void showFeed() {
        // Runs from onViewCreated, before loadProfile in onResume, so for a profile opened with an
        // empty uid the list gets that empty id; replace keeps a single list in R.id.fragment.
        TwiddleListFragment fragment = TwiddleListFragment.newInstance(profileId, 0, false);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment, fragment);
        transaction.commit();
    }

    private void loadProfile() {
        // Resolves an empty id to the signed-in uid; the resolved id stays set for later onResume
        // calls.
        if (TextUtils.isEmpty(profileId) && TwiddleApp.getAuth().getCurrentUser() != null) {
            profileId = TwiddleApp.getAuth().getCurrentUser().getUid();
        }

        boolean isCurrentUser = false;

        // Anonymous or signed-out viewers never count as the profile's owner.
        if (!TwiddleApp.isAnonymous() && TwiddleApp.getAuth().getCurrentUser() != null) {
            isCurrentUser = profileId.equals(TwiddleApp.getAuth().getCurrentUser().getUid());
        }

        // The owner sees the edit and settings controls; others lose the settings button, and
        // message is shown to them only once the user loads.
        if (isCurrentUser) {
            profile_settings.setClickable(true);
            profile_settings.setVisibility(View.VISIBLE);
            follow.setVisibility(View.GONE);
            message.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            settings.setVisibility(View.VISIBLE);
        } else {
            settings.setVisibility(View.GONE);
            follow.setClickable(true);
            profile_settings.setClickable(false);
            profile_settings.setVisibility(View.GONE);
        }

        // Copied to a final local so the callback can read it.
        final boolean isOwn = isCurrentUser;
        DatabaseUtilities.loadUser(profileId, new DataCallback<User>() {
            @Override
            public void onDataAvailable(User data) {

                // Results that arrive after the fragment leaves its activity are dropped.
                if (getActivity() == null) {
                    return;
                }

                if (data == null) {
                    Toast.makeText(getContext(), "User was not found", Toast.LENGTH_SHORT).show();
                    return;
                }

                user = data;
                // The message view is shown on other users' profiles only.
                message.setVisibility(isOwn ? View.GONE : View.VISIBLE);

                // Keeps the count that the follow handler raises.
                followerCount = data.followedCount;

                name.setText(String.format("%s %s", data.firstname, data.lastname));
                username.setText(data.username);
                followers.setText(AppUtils.formatCount(user.followedCount));
                following.setText(AppUtils.formatCount(user.followsCount));
                videos.setText(AppUtils.formatCount(user.twiddlesCount));
                description.setText(user.description);

                RequestBuilder<Drawable> requestBuilder = Glide.with(getActivity())
                        .load(data.profilePhotoUrl)
                        .apply(new RequestOptions()
                                .error(R.drawable.default_profile)
                                .placeholder(R.drawable.default_profile)
                                .transform(new FaceCenterCrop()));

                requestBuilder.transition(new DrawableTransitionOptions().crossFade());
                requestBuilder.into(profile_photo);

                // Check if the current user is following the user
                if (!TwiddleApp.isAnonymous()) {
                    // Following state is queried only for another user's profile; on one's own
                    // profile the follow button is hidden and stays untagged.
                    if (!user.id.equals(TwiddleApp.getAuth().getCurrentUser().getUid())) {
                        DatabaseUtilities.isFollowing(user.id, new DataCallback<Boolean>() {
                            @Override
                            public void onDataAvailable(Boolean data) {
                                // An answer that arrives after the context is gone is dropped.
                                if (getContext() == null) return;
                                updateFollowState(data);
                                // The button fades in only after its label and tag are set.
                                UiUtils.fadeInView(follow);
                            }

                            @Override
                            public void onDataError(String error) {
                            }

                        });
                    }
                } else {
                    // Anonymous viewers get the button with no state, so a tap reaches the sign-in
                    // prompt.
                    UiUtils.fadeInView(follow);
                }
            }

            // Load errors are ignored, and the views keep what they showed before.
            @Override
            public void onDataError(String error) {
            }
        });

    }


    /**
     * Pairs with GlideFaceDetector.initialize in onViewCreated.
     */
    @Override public void onDestroy() {
        c.h.a.a.a.b.GlideFaceDetector.releaseDetector();
        super.onDestroy();
    }

    /**
     * Bound to the back view by ProfileFragment_ViewBinding.
     */
    void back() {
        if (getActivity() != null) getActivity().onBackPressed();
    }

    @Override public void onResume() {
        super.onResume();
        loadProfile();
    }

    /**
     * Bound to the settings view; does nothing when detached.
     */
    void openSettings() {
        if (getActivity() == null) return;
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.bind(this, view);

        //Listener to make photo stickier
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {

            // Scroll events after detach stop here; otherwise the height is profile_photo_height −
            // 0.9 × scrollY, clamped at 0 and pinned to the bottom, e.g. 300px at scrollY 200
            // gives 120px.
            if (isDetached()) return;
            double currHeight;
            try {
                currHeight = getResources().getDimension(R.dimen.profile_photo_height)
                        - scrollView.getScrollY() * 0.9;
            } catch (Exception e) {
                // getResources throws when the fragment has no context, so the failure is logged
                // and the event skipped.
                Crashlytics.logException(e);
                return;
            }
            try {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, (int) Math.max(0, currHeight));
                lp.gravity = Gravity.BOTTOM;
                profile_photo.setLayoutParams(lp);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        });

        return view;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate and relies on the arguments set by newInstance.
        profileId = getArguments().getString("user_id");
        super.onCreate(savedInstanceState);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // The detector is set up before any FaceCenterCrop load, which starts in loadProfile from
        // onResume.
        c.h.a.a.a.b.GlideFaceDetector.initialize(getContext());

        setupListeners();
        showFeed();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Opens the tapped item in a HomeFragment, flagged by whether the host is a FeedlineActivity;
     * a host that is not a FragmentListener receives nothing.
     */
    @Override public void onItemClick(Twiddle2 twiddle, View sharedView) {

        HomeFragment fragment = HomeFragment.newInstance(
                twiddle.id, getActivity() instanceof FeedlineActivity);

        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentReady(fragment);
        }
    }

    /**
     * The only place that sets the tag the follow click reads, so label, tag and plus sign always
     * change together.
     */
    void updateFollowState(Boolean isFollowing) {
        follow_text.setText(isFollowing ? R.string.following : R.string.follow);
        follow.setTag(isFollowing);
        // hide "+" in follow button if user is already followed
        followPlusSign.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
    }

}
