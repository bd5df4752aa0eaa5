/*
 * Drives a hashtag search screen showing recent hashtags, trending hashtags when the query is
 * empty, and search results as the query changes. accept debounces each new query by 800 ms, and
 * HashtagSearchRunnable runs it only if it is still the current query. It loads 8 trending tags or
 * up to 40 search results, and their callbacks fill the trending RecyclerView or the results
 * ListView. Lists show tags with a leading '#', which is stripped before openHashtag saves the tag
 * and hands a PostsViewFragment to the host activity. The nested classes are static and reach the
 * fragment through the runnable's reference.
 */
package com.braritia.twiddle.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.activities.PostsViewFragment;
import com.braritia.twiddle.adapters.GreyTextArrayAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.PostDraft;
import com.braritia.twiddle.navigation.FragmentListener;
import com.braritia.twiddle.util.RecentSearches;
import com.braritia.twiddle.views.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HashtagsFragment extends Fragment implements StringConsumer {

    ListView searchResultsList;
    private AdapterView.OnItemClickListener itemClickListener;
    View searchTextView;
    RecyclerView trendingRecycler;
    ListView recentList;
    LoadingView loadingView;
    View searchOpenView;
    /**
     * Search result adapter; it stays null if setupSearchAdapter ran without an activity, in which
     * case UpdateResultsRunnable creates it.
     */
    GreyTextArrayAdapter hashtagAdapter;

    /**
     * Takes a tag without '#'. The recent list is reloaded so the tag shows there at once;
     * navigation happens only when the host activity implements FragmentListener.
     */
    private void openHashtag(String hashtag) {
        RecentSearches.saveHashtag(getContext(), hashtag);
        loadRecentHashtags();
        if (getActivity() instanceof FragmentListener) {
            FragmentListener listener = (FragmentListener) getActivity();
            listener.onFragmentReady(PostsViewFragment.newInstance(hashtag, 1,
                    "#" + hashtag));
        }
    }

    void setupSearchAdapter() {
        if (getActivity() == null)
            return;
        hashtagAdapter = new GreyTextArrayAdapter(getContext(), new ArrayList<>());
    }

    void loadRecentHashtags() {
        // Copied into an ArrayList because the fixed-size list from Arrays.asList throws on
        // removeAll once something is removed. Blank and null entries are dropped, the order is
        // reversed and '#' is prefixed, so [cats, empty, dogs] becomes [#dogs, #cats].
        List<String> hashtags = new ArrayList<>(Arrays.asList(RecentSearches.getHashtags(getContext())));
        hashtags.removeAll(Arrays.asList("", null));
        Collections.reverse(hashtags);
        for (int i = 0; i < hashtags.size(); i++)
            hashtags.set(i, "#" + hashtags.get(i));
        GreyTextArrayAdapter adapter = new GreyTextArrayAdapter(
                getContext(), hashtags);
        recentList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hashtags, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchResultsList = (ListView) view.findViewById(R.id.listview);
        loadingView = (LoadingView) view.findViewById(R.id.loading_layout);
        searchOpenView = view.findViewById(R.id.search_open);
        trendingRecycler = (RecyclerView) view.findViewById(R.id.recycler_trending);
        searchTextView = view.findViewById(R.id.search_text);
        recentList = (ListView) view.findViewById(R.id.recent);
        setupSearchAdapter();
        loadRecentHashtags();
        // Shared by the results and recent lists, whose items both carry a '#'; substring(1) turns
        // #cats into cats before it is saved and opened.
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String hashtag = (String) parent.getItemAtPosition(position);
                hashtag = hashtag.substring(1);
                openHashtag(hashtag);
            }
        };
        searchResultsList.setOnItemClickListener(itemClickListener);
        recentList.setOnItemClickListener(itemClickListener);
    }

    /**
     * Latest query given to accept; pending runnables compare their own query with it to tell
     * whether they are stale.
     */
    String currentQuery;

    @Override
    public void accept(String query) {
        // A repeat of the current query is ignored. Otherwise a run is scheduled 800 ms out on a
        // Handler for the calling thread, so typing c, ca, cat quickly leaves only cat to pass the
        // check in run.
        if (currentQuery != null && currentQuery.equals(query))
            return;
        currentQuery = query;
        new Handler().postDelayed(new HashtagSearchRunnable(this, query), 800);
    }

    /**
     * Holds the query it was scheduled for and the fragment that every nested callback reaches
     * through it.
     */
    static class HashtagSearchRunnable implements Runnable {

        String query;
        HashtagsFragment fragment;

        HashtagSearchRunnable(HashtagsFragment fragment, String query) {
            this.fragment = fragment;
            this.query = query;
        }

        @Override
        public void run() {
            // Skips queries superseded during the delay and fragments that are detached or have no
            // activity.
            if (!query.equals(fragment.currentQuery) || fragment.isDetached() || fragment.getActivity() == null)
                return;
            // An empty query swaps the search view for the open view and shows the 8 trending
            // hashtags instead of results.
            if (TextUtils.isEmpty(fragment.currentQuery)) {
                fragment.searchOpenView.setVisibility(View.VISIBLE);
                fragment.searchTextView.setVisibility(View.GONE);
                fragment.loadingView.showLoading();
                DatabaseUtilities.loadTrendingHashtags(8, new TrendingCallback(this));
            } else {
                fragment.loadingView.showLoading();
                fragment.searchOpenView.setVisibility(View.GONE);
                fragment.searchTextView.setVisibility(View.VISIBLE);
                // Old results are cleared before the new search starts, so stale tags do not show
                // while it loads.
                fragment.hashtagAdapter.clear();
                DatabaseUtilities.searchHashtags(query, 40, new SearchResultsCallback(this));
            }
        }

        /**
         * Moves both outcomes onto the UI thread with runOnUiThread and does nothing once the
         * fragment has no activity.
         */
        static class SearchResultsCallback extends DataCallback<List<PostDraft>> {
            private final HashtagSearchRunnable runnable;

            SearchResultsCallback(HashtagSearchRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void onDataError(String error) {
                if (runnable.fragment.getActivity() == null)
                    return;
                runnable.fragment.getActivity().runOnUiThread(new ShowEmptyRunnable(this));
            }

            @Override
            public void onDataAvailable(final List<PostDraft> data) {
                if (runnable.fragment.getActivity() == null)
                    return;
                runnable.fragment.getActivity().runOnUiThread(new UpdateResultsRunnable(this, data));
            }

            static class ShowEmptyRunnable implements Runnable {
                private final SearchResultsCallback callback;

                ShowEmptyRunnable(SearchResultsCallback callback) {
                    this.callback = callback;
                }

                @Override
                public void run() {
                    // On error the loading view only stops loading; the cleared results stay
                    // empty.
                    callback.runnable.fragment.loadingView.setLoading(false);
                }
            }

            static class UpdateResultsRunnable implements Runnable {
                private final SearchResultsCallback callback;
                private final List<PostDraft> data;

                UpdateResultsRunnable(SearchResultsCallback callback, List<PostDraft> data) {
                    this.callback = callback;
                    this.data = data;
                }

                @Override
                public void run() {
                    // Creates the adapter if it is still null, else clears it, then fills it with
                    // each tag prefixed by '#' and attaches it to the results list.
                    ArrayAdapter adapter = callback.runnable.fragment.hashtagAdapter;
                    if (adapter == null) {
                        callback.runnable.fragment.setupSearchAdapter();
                    } else {
                        adapter.clear();
                    }
                    for (PostDraft post : data)
                        callback.runnable.fragment.hashtagAdapter.add("#" + post.text);
                    callback.runnable.fragment.searchResultsList.setAdapter(callback.runnable.fragment.hashtagAdapter);
                    // An empty result shows the no_hashtags message.
                    if (data.size() == 0) {
                        callback.runnable.fragment.loadingView.setErrorText(callback.runnable.fragment.getString(R.string.no_hashtags));
                        callback.runnable.fragment.loadingView.setLoading(false);
                    } else
                        callback.runnable.fragment.loadingView.setLoading(true);
                }
            }
        }

        /**
         * Unlike SearchResultsCallback, it updates the views directly on the thread that delivers
         * the data, without runOnUiThread.
         */
        static class TrendingCallback extends DataCallback<List<PostDraft>> {

            private final HashtagSearchRunnable runnable;

            TrendingCallback(HashtagSearchRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void onDataAvailable(List<PostDraft> data) {
                runnable.fragment.loadingView.setLoading(true);
                runnable.fragment.trendingRecycler.setAdapter(new TrendingAdapter(this, data));
            }

            /**
             * Binds trending tags as raw PostDraft items; the list is not copied, so later changes
             * to it show through.
             */
            static class TrendingAdapter extends RecyclerView.Adapter {
                final TrendingCallback callback;
                final List data;

                TrendingAdapter(TrendingCallback callback, List data) {
                    this.callback = callback;
                    this.data = data;
                }

                @Override
                public int getItemCount() {
                    return data.size();
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // The hashtag_text layout's root must be a TextView, since TrendingViewHolder
                    // casts the whole view to one.
                    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hashtag_text, parent, false);
                    return new TrendingViewHolder(view);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((TrendingViewHolder) holder).label.setText(String.format("#%s", ((PostDraft) data.get(position)).text));
                }

                class TrendingViewHolder extends RecyclerView.ViewHolder {
                    public TextView label;

                    public TrendingViewHolder(View v) {
                        super(v);
                        label = (TextView) v;
                        // One listener per holder; it looks up the item at click time, not bind
                        // time.
                        label.setOnClickListener(new TrendingClickListener(this, TrendingAdapter.this));
                    }

                    class TrendingClickListener implements View.OnClickListener {

                        private final TrendingViewHolder holder;
                        private final TrendingAdapter adapter;

                        TrendingClickListener(TrendingViewHolder holder, TrendingAdapter adapter) {
                            this.holder = holder;
                            this.adapter = adapter;
                        }

                        @Override
                        public void onClick(View v) {
                            // NO_POSITION means the holder is no longer bound to an item, for
                            // example during removal, so the click is ignored.
                            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                                return;
                            // Passes the tag text without '#', which is what openHashtag expects.
                            adapter.callback.runnable.fragment.openHashtag(((PostDraft) adapter.data.get(holder.getAdapterPosition())).text);
                        }
                    }

                }

            }

        }

    }
}
