package com.braritia.twiddle.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.braritia.twiddle.R;
import com.braritia.twiddle.adapters.EndlessScrollListener;
import com.braritia.twiddle.adapters.TwiddleAdapter;
import com.braritia.twiddle.adapters.VideoTagsAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.HashtagInfo;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.navigation.FragmentListener;
import com.braritia.twiddle.views.LoadingView;

import java.util.List;

/**
 * Search screen. It shows paged popular tags while the query is empty and tag search results
 * otherwise.
 */
public class PopularSearchFragment extends Fragment implements StringConsumer {

    RecyclerView searchOpen;
    RecyclerView searchResults;

    LoadingView loadingView;

    String query;

    /**
     * Hides the keyboard before opening the chosen post. Nothing happens if the activity is not a
     * FragmentListener.
     */
    final TwiddleListFragment.ItemListener itemClickListener = (twiddle, view) -> {
        if (getActivity() instanceof FragmentListener) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null && getView() != null)
                imm.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
            ((FragmentListener) getActivity()).onFragmentReady(HomeFragment.newInstance(twiddle.id, true));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_popular, container, false);

        ButterKnife.bind(this, rootView);

        return rootView;
    }

    private int currentPage;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Popular tags load 10 per page, starting at page 0.
        DatabaseUtilities.loadVideoTags(0, 10, new DataCallback<List<HashtagInfo>>() {
            @Override
            public void onDataError(String error) {
                loadingView.setLoading(false);
            }

            @Override
            public void onDataAvailable(final List<HashtagInfo> hashtagInfos) {
                // The response can arrive after the view is gone, so it is dropped when searchOpen
                // is null or isAdded() is false.
                if (searchOpen == null || !isAdded())
                    return;

                loadingView.setLoading(true);

                searchOpen.setAdapter(new VideoTagsAdapter(getContext(), hashtagInfos, itemClickListener));

                searchOpen.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) searchOpen.getLayoutManager()) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        // only page while the tag list is still shown
                        if (searchOpen == null || !isAdded() || !(searchOpen.getAdapter() instanceof VideoTagsAdapter))
                            return;

                        currentPage = page;

                        // Each page is added only if the tag adapter is still in place.
                        DatabaseUtilities.loadVideoTags(page, 10, new DataCallback<List<HashtagInfo>>() {
                            @Override
                            public void onDataAvailable(List<HashtagInfo> hashtagInfos) {
                                if (searchOpen != null && isAdded() && searchOpen.getAdapter() instanceof VideoTagsAdapter)
                                    ((VideoTagsAdapter) searchOpen.getAdapter()).addHashtags(hashtagInfos);
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Replaces the results of an earlier search with this search's results.
     */
    void showResults(List<Twiddle2> posts) {
        searchResults.setAdapter(new TwiddleAdapter(getContext(), posts, itemClickListener, true));
    }

    @Override
    public void accept(final String value) {
        // just to make sure that view are initialized
        if (loadingView == null)
            return;

        // Repeating the current query does nothing, so no new delay or request starts.
        if (query != null && query.equals(value))
            return;

        query = value;

        loadingView.showLoading();

        // whenever the query is empty we show the popular tags
        new Handler().postDelayed(() -> {
            // The work runs 800 ms after the last change and is skipped if the activity is null or
            // isDetached() is true.
            if (getActivity() == null || isDetached())
                return;

            // A newer query arrived during the delay, so this one is dropped. Typing "ca" and then
            // "cat" within 800 ms searches only "cat".
            if (!query.equals(value))
                return;

            if (!TextUtils.isEmpty(query)) {
                searchResults.setVisibility(View.VISIBLE);
                searchOpen.setVisibility(View.GONE);

                // At most 20 results. The callback is given the query it was issued for.
                DatabaseUtilities.searchTwiddlesByTag(getContext(), query, 20, new PopularSearchCallback(this, value));
            } else {
                searchResults.setVisibility(View.GONE);
                searchOpen.setVisibility(View.VISIBLE);
                // The tags are already loaded, so the spinner started for this change goes.
                loadingView.setLoading(true);
            }
        }, 800);
    }

}
