/*
 * Shows a bottom sheet listing the users who viewed or liked one post, loaded page by page, with a
 * header giving the post's like and view counts. The post id comes from the arguments in onCreate.
 * setupDialog inflates the layout and calls initViews, which binds views, requests page 0, adds an
 * endless-scroll listener for later pages and loads the post for its counts. currentPage is shared
 * by these callbacks: loadProfiles sets it on each request, and a result whose page is no longer
 * current is dropped.
 */
package com.braritia.twiddle.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.braritia.twiddle.R;
import com.braritia.twiddle.adapters.EndlessScrollListener;
import com.braritia.twiddle.adapters.ProfilesAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.views.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class ViewsLikesFragment extends BottomSheetDialogFragment implements ProfileListDialogFragment.OnUserClickListener {

    RecyclerView profileList;
    LoadingView loadingView;

    TextView viewsLikesCount;
    private String twiddleId;
    /**
     * Index of the most recently requested page; 0 is the first.
     */
    private int currentPage = 0;


    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.viewslikes_dialog, null, false);
        dialog.setContentView(contentView);


        // design_bottom_sheet is the Material sheet container; making it transparent leaves only
        // the inflated layout's own background visible.
        FrameLayout bottomSheet = (FrameLayout) dialog.getWindow().findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundColor(Color.TRANSPARENT);


        initViews(contentView);
    }

    private void initViews(View v) {
        ButterKnife.bind(this, v);

        // With no post id nothing is loaded, and no scroll listener or count request is added.
        if (twiddleId == null) {
            return;
        }

        loadProfiles(new DataCallback<ArrayList<User>>() {
            @Override
            public void onDataAvailable(ArrayList<User> data) {
                // Example: if the user scrolls to page 1 before page 0 arrives, currentPage is 1
                // and the late first page is discarded; it is also dropped once the fragment has
                // lost its context or activity.
                if (currentPage != 0 || getContext() == null || getActivity() == null || !isAdded()) {
                    return;
                }

                // An existing ProfilesAdapter is given the new list; otherwise a new one is
                // created with this fragment as its click listener.
                if (profileList.getAdapter() != null && profileList.getAdapter() instanceof ProfilesAdapter) {
                    ((ProfilesAdapter) profileList.getAdapter()).updateProfiles(data);
                } else {
                    profileList.setAdapter(new ProfilesAdapter(data, ViewsLikesFragment.this, getActivity(), true, false));
                }

                if (data.size() > 0) {
                    loadingView.setLoading(true);
                } else {
                    loadingView.setErrorText(getString(R.string.no_users_found));
                    loadingView.setLoading(false);
                }
            }

            @Override
            public void onDataError(String error) {
                // Only this initial request handles errors; the paging callback below overrides
                // just onDataAvailable.
                Crashlytics.log(error);
                if (getActivity() == null) {
                    return;
                }
                // The loading view is changed on the UI thread, whichever thread delivered the
                // error.
                getActivity().runOnUiThread(() -> loadingView.setLoading(false));
            }
        }, 0);

        profileList.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) profileList.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A null adapter means page 0 has not arrived, so no further page is requested.
                ProfilesAdapter adapter = (ProfilesAdapter) profileList.getAdapter();

                if (adapter == null) {
                    return;
                }
                adapter.showProgress();
                // Set before the request so both callbacks can tell whether their page is still
                // the latest.
                currentPage = page;

                DataCallback<ArrayList<User>> callback = new DataCallback<ArrayList<User>>() {
                    @Override
                    public void onDataAvailable(ArrayList<User> data) {

                        // Ignore results for a page that is no longer the current one
                        if (page != currentPage) {
                            return;
                        }

                        adapter.updateProfiles(data);
                    }
                };

                loadProfiles(callback, page);
            }
        });


        // Counts come from the first returned post; an empty list, a detached fragment or a
        // missing view or context leaves the header unchanged.
        DatabaseUtilities.loadTwiddleById(twiddleId, new DataCallback<List<Twiddle2>>() {
            @Override
            public void onDataAvailable(List<Twiddle2> twiddles) {
                if (isDetached()) {
                    return;
                }

                if (twiddles.isEmpty()) {
                    return;
                }

                if (viewsLikesCount == null || getContext() == null) {
                    return;
                }

                viewsLikesCount.setText(String.format(getResources().getString(R.string.post_info), AppUtils.formatCount(twiddles.get(0).likesCount), AppUtils.formatCount(twiddles.get(0).viewsCount)));
            }
        });
    }

    public static ViewsLikesFragment newInstance(String twiddleId) {
        ViewsLikesFragment fragment = new ViewsLikesFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read back in onCreate().
        bundle.putString("twiddle_id", twiddleId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            twiddleId = getArguments().getString("twiddle_id");
        }
    }

    private void loadProfiles(DataCallback<ArrayList<User>> callback, int page) {

        currentPage = page;

        if (page != 0 && profileList.getAdapter() != null) {
            ((ProfilesAdapter) profileList.getAdapter()).showProgress();
        }

        // Results for the given page index arrive on callback.
        DatabaseUtilities.loadViewsLikesUsers(this, twiddleId, 1, 20, page, callback);
    }


    @Override
    public void openProfile(User user, View sharedView) {
        if (getActivity() == null) {
            return;
        }
        AppUtils.openUserProfile(getActivity(), user.id);
    }
}
