/*
 * Lets the user browse sound categories or search sounds, and passes a picked sound to a
 * DataCallback supplied by the caller. Typed text arrives through accept, which stores it in query
 * and posts a SearchRunnable after 800 ms. That runnable and its CategoriesCallback or
 * SoundsCallback check query again, so only the latest text updates the views. Recent category
 * searches are kept by RecentSearches and listed in recentList; tapping one of them, like tapping
 * a category, opens the matching posts through PostsViewFragment.
 */
package com.braritia.twiddle.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.activities.PostsViewFragment;
import com.braritia.twiddle.adapters.GreyTextArrayAdapter;
import com.braritia.twiddle.adapters.TwiddleListAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.Sound;
import com.braritia.twiddle.model.SoundCategory;
import com.braritia.twiddle.util.PreviewPlayer;
import com.braritia.twiddle.util.RecentSearches;
import com.braritia.twiddle.views.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SoundsFragment extends Fragment implements StringConsumer {
    TwiddleListAdapter categoryAdapter;
    TwiddleListAdapter popularAdapter;
    String query;
    DataCallback<Sound> callback = null;
    /**
     * Passed as autoPreview to each SoundsAdapter built for search results.
     */
    boolean loadInitial = true;
    RecyclerView newRecycler;
    RecyclerView popularRecycler;
    RecyclerView resultsRecycler;
    ListView recentList;
    LoadingView loadingView;
    View searchOpenView;
    View searchResultsView;

    private void loadRecentSearches() {
        if (getContext() == null) {
            return;
        }
        // The stored categories are copied into a mutable list so entries can be removed and
        // reordered.
        List<String> searches = new ArrayList(Arrays.asList(RecentSearches.getSoundCategories(getContext())));
        // removeAll drops every empty or null entry, and the reverse puts the stored order
        // backwards; e.g. ["rock", "", "jazz"] becomes ["jazz", "rock"].
        searches.removeAll(Arrays.asList("", null));
        Collections.reverse(searches);
        for (int i = 0; i < searches.size(); i++) {
            searches.set(i, "" + searches.get(i));
        }

        GreyTextArrayAdapter adapter = new GreyTextArrayAdapter(getContext(), searches);
        recentList.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        PreviewPlayer.resetPreview();
        super.onPause();
    }

    public static SoundsFragment newInstance(final boolean loadInitial, final boolean moreCategories) {
        SoundsFragment fragment = new SoundsFragment();
        Bundle args = new Bundle();
        args.putBoolean("LOAD_INITIAL", loadInitial);
        args.putBoolean("MORE_CATEGORIES", moreCategories);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_sounds, container, false);

        // Without arguments both views stay visible; they are hidden only when LOAD_INITIAL is
        // false.
        if (getArguments() != null && !getArguments().getBoolean("LOAD_INITIAL")) {
            rootView.findViewById(R.id.search_open).setVisibility(View.GONE);
            rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        newRecycler = (RecyclerView) view.findViewById(R.id.recycler_new);
        popularRecycler = (RecyclerView) view.findViewById(R.id.recycler_popular);
        resultsRecycler = (RecyclerView) view.findViewById(R.id.recycler_results);
        loadingView = (LoadingView) view.findViewById(R.id.loading_layout);
        recentList = (ListView) view.findViewById(R.id.recent);
        searchOpenView = view.findViewById(R.id.search_open);
        searchResultsView = view.findViewById(R.id.search_results);

        // new_layout is hidden each time the view is created.
        view.findViewById(R.id.new_layout).setVisibility(View.GONE);

        loadRecentSearches();
        recentList.setOnItemClickListener((AdapterView<?> adapterView, View view1, int i, long l) -> {
            final String item = (String) adapterView.getItemAtPosition(i);
            // The tapped text is looked up as a category id, and PostSearchCallback opens posts
            // only when an id comes back.
            DatabaseUtilities.findSoundCategoryId(item, new PostSearchCallback(this, item));
        });
    }

    public void setCallback(DataCallback<Sound> callback) {
        this.callback = callback;
    }

    @Override
    public void accept(final String value) {
        // A call made before onViewCreated is ignored without storing the value, and repeating the
        // current query does not restart the delay.
        if(loadingView == null || (query != null && query.equals(value))) {
            return;
        }

        query = value;
        loadingView.showLoading();
        // Each call posts its own runnable; older ones still run but stop at the query check in
        // SearchRunnable.
        new Handler().postDelayed(new SearchRunnable(this, value), 800);
    }

    void deliverSounds(Sound sound) {
        // A picked sound is dropped until setCallback has supplied a callback.
        if (callback != null) {
            callback.onDataAvailable(sound);
        }
    }

    public void onCategoryClicked(final SoundCategory category) {
        if(getActivity() == null) {
            return;
        }

        // Saving before reloading the list puts the tapped category into recentList at once.
        RecentSearches.saveSoundCategory(getActivity(), category);
        loadRecentSearches();
        PostsViewFragment.openPosts(getActivity(), category.getId(), 3, category.name);
    }
}
