/*
 * Shows a dialog anchored to the bottom of the screen that lists users for a target, loading them
 * 20 at a time from DatabaseUtilities as the list scrolls. The arguments set by newInstance are
 * read in onCreate and decide which loader loadPage calls. onCreateView requests page 0 and
 * installs an EndlessScrollListener that requests later pages. The page field records the latest
 * requested page so that replies for older pages are ignored. Taps on a user go to listener, which
 * opens the profile unless the host context supplies its own OnUserClickListener.
 */
package com.braritia.twiddle.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.adapters.EndlessScrollListener;
import com.braritia.twiddle.adapters.ProfilesAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.views.LoadingView;

import java.util.ArrayList;

public class ProfileListDialogFragment extends DialogFragment {
    /**
     * Default handler, used when the attaching context does not implement OnUserClickListener; it
     * needs an activity to open the profile.
     */
    private OnUserClickListener listener = (user, view) -> {
        if (getActivity() == null) {
            return;
        }
        AppUtils.openUserProfile(getActivity(), user.id);
    };

    private String targetId;
    private int type;
    /**
     * Number of the most recently requested page; it stays 0 until the first scroll load.
     */
    int page = 0;

    public interface OnUserClickListener {
        void openProfile(User user, View view);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host once the fragment is detached.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            targetId = getArguments().getString("target_id");
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // With a null window neither the size nor the animation is applied.
        final Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        final Point dimensions = new Point();
        WindowManager wm = window.getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getSize(dimensions);
        // Full display width and 65% of its height; e.g. a 1080×1920 display gives a 1080×1248
        // window, which the next line anchors to the bottom.
        window.setLayout(dimensions.x, (int) (dimensions.y * 0.65));
        window.setGravity(Gravity.BOTTOM);

        // A failure to load or start the scale-up animation is logged to Crashlytics, and the
        // dialog still shows.
        try {
            View view = getDialog().getWindow().getDecorView();
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up);
            view.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    public static ProfileListDialogFragment newInstance(final String targetId, int type) {
        ProfileListDialogFragment fragment = new ProfileListDialogFragment();
        Bundle args = new Bundle();
        args.putString("target_id", targetId);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A transparent background with no dimming leaves the content behind the dialog fully
            // visible.
            getDialog().getWindow().setDimAmount(0f);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.dialog_animations;
            // Window.requestFeature throws once window content has been set, so a failure here is
            // logged and otherwise ignored.
            try {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        final View view = inflater.inflate(R.layout.fragment_profile_list, container, false);
        final Context context = view.getContext();
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        final LoadingView progressView = (LoadingView) view.findViewById(R.id.progress);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.getItemAnimator().setAddDuration(400);
        recyclerView.getItemAnimator().setRemoveDuration(400);
        recyclerView.getItemAnimator().setMoveDuration(400);
        recyclerView.getItemAnimator().setChangeDuration(400);

        loadPage(new DataCallback<ArrayList<User>>() {
            @Override
            public void onDataAvailable(ArrayList<User> data) {
                // Once a scroll load has moved page past 0, a late first-page reply is dropped so
                // it cannot update the list after the later request.
                if (page != 0) {
                    return;
                }
                // Nothing is shown unless the context and activity are non-null and isAdded() is
                // true.
                if (getContext() == null || getActivity() == null || !isAdded()) {
                    return;
                }

                // An existing ProfilesAdapter is refreshed through updateProfiles; a new adapter,
                // built with the current listener, is created only when none is set.
                if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof ProfilesAdapter) {
                    ((ProfilesAdapter) recyclerView.getAdapter()).updateProfiles(data);
                } else {
                    recyclerView.setAdapter(new ProfilesAdapter(data, listener, getActivity(), false, false));
                }

                if (data.size() > 0) {
                    progressView.setLoading(true);
                } else {
                    progressView.setErrorText(getString(R.string.no_users_found));
                    progressView.setLoading(false);
                }
            }

            @Override
            public void onDataError(String error) {
                Crashlytics.log(error);
                if (getActivity() != null) {
                    // The loading state is cleared through runOnUiThread, and only when the
                    // activity is non-null.
                    getActivity().runOnUiThread(() -> progressView.setLoading(false));
                }
            }
        }, 0);

        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount, RecyclerView currentView) {
                // Without an adapter page 0 has not been shown yet, so no further page is
                // requested.
                final ProfilesAdapter adapter = (ProfilesAdapter) recyclerView.getAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.showProgress();
                // The page parameter shadows the field, so the field is written explicitly; the
                // callback below then compares its own page with the latest one.
                ProfileListDialogFragment.this.page = page;
                final DataCallback<ArrayList<User>> callback = new DataCallback<ArrayList<User>>() {
                    @Override
                    public void onDataAvailable(ArrayList<User> data) {
                        // Ignore results of a page that is no longer the latest request
                        if (page != ProfileListDialogFragment.this.page) {
                            return;
                        }
                        adapter.updateProfiles(data);
                    }
                };
                loadPage(callback, page);
            }
        });

        return view;
    }

    /**
     * Page 0 comes from onCreateView and higher numbers come from the scroll listener; the
     * fragment itself is passed along with the type and the target id.
     */
    public void loadPage(DataCallback<ArrayList<User>> callback, int pageNumber) {
        // Types up to 2 go to loadViewsLikesUsers, higher types to loadFollowListUsers; both fetch 20
        // per page.
        if (type <= 2) {
            DatabaseUtilities.loadViewsLikesUsers(this, targetId, type, 20, pageNumber, callback);
        } else {
            DatabaseUtilities.loadFollowListUsers(this, type, targetId, 20, pageNumber, callback);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so when the host implements OnUserClickListener the
        // adapter is built with it instead of the default.
        if (context instanceof OnUserClickListener) {
            listener = (OnUserClickListener) context;
        }
    }
}
