/*
 * Shows a paged, staggered grid of twiddles, chosen by a query type and a target id from the
 * fragment arguments. onViewCreated loads page 0 and attaches an endless-scroll listener that asks
 * for more pages of 10. loadTwiddles picks the DatabaseUtilities loader for the query type, and
 * its callback either creates the adapter or appends to it. The item listener is taken from the
 * parent fragment or activity at attach time and cleared on detach. loadGeneration holds the
 * latest requested page, so results for older pages are dropped.
 */
package com.braritia.twiddle.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.adapters.EndlessScrollListener;
import com.braritia.twiddle.adapters.TwiddleAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.views.LoadingView;

import java.util.ArrayList;

public class TwiddleListFragment extends Fragment {

    private ItemListener listener;
    private String targetId;
    /**
     * 0 loads a user's posted twiddles, 1 loads by hashtag, 2 by sound and 3 by sound category;
     * any other value loads nothing.
     */
    private int queryType;
    private boolean showProfileInAdapter = true;
    /**
     * Page number of the latest request, which the callback checks to discard older responses.
     */
    private int loadGeneration = 0;

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            targetId = getArguments().getString("target_id");
            queryType = getArguments().getInt("query", 0);
            showProfileInAdapter = getArguments().getBoolean("show_profile_in_adapter", true);
        }
    }

    public static TwiddleListFragment newInstance(String targetId, int queryType) {
        return newInstance(targetId, queryType, true);
    }

    public static TwiddleListFragment newInstance(String targetId, int queryType, boolean showProfileInAdapter) {
        TwiddleListFragment fragment = new TwiddleListFragment();

        Bundle args = new Bundle();
        args.putString("target_id", targetId);
        args.putInt("query", queryType);
        args.putBoolean("show_profile_in_adapter", showProfileInAdapter);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_twiddle_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View list = view.findViewById(R.id.recycler);
        if (list instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView) list;
            recyclerView.addOnScrollListener(new EndlessScrollListener((StaggeredGridLayoutManager) recyclerView.getLayoutManager()) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // No further pages are requested while the list holds fewer items than one
                    // 10-item page.
                    if (totalItemsCount < 10) {
                        return;
                    }

                    if (recyclerView.getAdapter() != null) {
                        ((TwiddleAdapter)recyclerView.getAdapter()).showLoading();
                    }
                    loadTwiddles(recyclerView, page);
                }
            });

            // Page 0 loads at once; the scroll listener supplies the later page numbers.
            loadTwiddles(recyclerView, 0);
        }
    }

    private void loadTwiddles(RecyclerView recyclerView, int page) {
        if (getView() == null)
            return;

        loadGeneration = page;
        final LoadingView loadingView = getView().findViewById(R.id.progress);

        DataCallback<ArrayList<Twiddle2>> callback = new DataCallback<ArrayList<Twiddle2>>() {
            @Override
            public void onDataAvailable(ArrayList<Twiddle2> twiddles) {
                // If a page 1 response arrives after page 2 was requested, 1 != 2 and the response
                // is ignored, so pages are not appended out of order.
                if (page != loadGeneration) return;
                if (isRemoving() || isDetached() || getActivity() == null)
                    return;

                // The first accepted response creates the adapter with the listener; later
                // responses append to it.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(new TwiddleAdapter(getContext(), twiddles, listener, showProfileInAdapter));
                } else {
                    ((TwiddleAdapter)recyclerView.getAdapter()).addItems(twiddles);
                }

                // Only non-zero query types show the no-twiddles text for an empty result; for
                // query 0 an empty page takes the else branch.
                if (queryType != 0 && twiddles.size() == 0) {
                    loadingView.setErrorText(TwiddleListFragment.this.getString(R.string.no_twiddles));
                    loadingView.setLoading(false);
                } else {
                    loadingView.setLoading(true);
                }
            }

            @Override
            public void onDataError(String errorMessage) {
                if (isRemoving() || isDetached() || getActivity() == null)
                    return;

                // Switches to the UI thread before touching the loading view.
                getActivity().runOnUiThread(() -> loadingView.setLoading(false));
            }
        };

        switch (queryType) {
            case 0:
                // With no target and a signed-in user, that user's uid is stored in targetId, so
                // later pages reuse it; for anonymous users the empty target is passed on.
                if (TextUtils.isEmpty(targetId) && !TwiddleApp.isAnonymous()) {
                    targetId = TwiddleApp.getAuth().getCurrentUser().getUid();
                }
                DatabaseUtilities.loadPostedTwiddles(targetId, callback, page, 10);
                break;
            case 1:
                DatabaseUtilities.loadTwiddlesByHashtag(targetId, callback, page, 10);
                break;
            case 2:
                DatabaseUtilities.loadTwiddlesBySound(targetId, callback, page, 10);
                break;
            case 3:
                DatabaseUtilities.loadTwiddlesBySoundCategory(targetId, callback, page, 10);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is used before the activity; if neither implements ItemListener,
        // attaching throws.
        if (getParentFragment() instanceof ItemListener) {
            listener = (ItemListener) getParentFragment();
        } else
        if (getActivity() instanceof ItemListener) {
            listener = (ItemListener) getActivity();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }


    public interface ItemListener {
        void onItemClick(Twiddle2 twiddle, View v);
    }

}
