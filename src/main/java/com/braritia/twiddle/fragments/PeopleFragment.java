/*
 * Lets the user search for people or, with an empty query, browse recent users, delaying typed
 * text in accept before asking DatabaseUtilities. Each request carries the query it was made for
 * to PeopleSearchCallback or PeopleRecentCallback, which compare it with the query field and fill
 * resultsRecycler or popularRecycler. The forChat flag is read from the arguments in onCreate and
 * passed to both database calls. It also decides whether a selected user opens a chat or a
 * profile.
 */
package com.braritia.twiddle.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.adapters.ProfilesAdapter;
import com.braritia.twiddle.adapters.SelectionListener;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.messaging.MessagingUtilities;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.navigation.FragmentListener;
import com.braritia.twiddle.views.LoadingView;

public class PeopleFragment extends Fragment implements StringConsumer, SelectionListener, ProfileListDialogFragment.OnUserClickListener {
    ProfilesAdapter peopleAdapter;
    RecyclerView popularRecycler;
    RecyclerView resultsRecycler;
    String query;
    LoadingView loadingView;
    /**
     * Set only from the "forChat" argument; it stays false when no arguments were supplied.
     */
    private boolean forChat = false;

    public static PeopleFragment newInstance(final boolean forChat) {
        PeopleFragment fragment = new PeopleFragment();
        Bundle args = new Bundle();
        args.putBoolean("forChat", forChat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        forChat = getArguments() != null && getArguments().getBoolean("forChat");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_people, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        popularRecycler = (RecyclerView) view.findViewById(R.id.recycler_popular);
        resultsRecycler = (RecyclerView) view.findViewById(R.id.recycler_results);
        loadingView = (LoadingView) view.findViewById(R.id.loading_layout);

        // Starting with the empty query loads the recent-users list as soon as the views exist.
        accept("");
    }

    @Override
    public void accept(final String value) {
        // Repeating the current text does not restart the delay; the first call, while query is
        // still null, never returns here.
        if (query != null && query.equals(value)) {
            return;
        }

        if (isDetached()) {
            return;
        }

        // Stored before the delay so that later calls and the callbacks can tell that this value
        // has been replaced.
        query = value;

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }

        // Only run the search if the query did not change during the delay
        new Handler().postDelayed(() -> {
            // resultsRecycler is null until onViewCreated has run, so a call made earlier does
            // nothing once the 800 ms have passed.
            if (isDetached() || !query.equals(value) || resultsRecycler == null) {
                return;
            }
            if (!TextUtils.isEmpty(query)) {
                resultsRecycler.setVisibility(View.VISIBLE);
                popularRecycler.setVisibility(View.GONE);
                // At most 20 users are requested for a non-empty query.
                DatabaseUtilities.searchUsers(query, forChat, 20, new PeopleSearchCallback(this, value));
            } else {
                resultsRecycler.setVisibility(View.GONE);
                popularRecycler.setVisibility(View.VISIBLE);
                DatabaseUtilities.loadRecentUsers(forChat, new PeopleRecentCallback(this, value));
            }
        }, 800);
    }

    @Override
    public void onSelected(final User user) {
        // onSelected and openProfile delegate to each other, but both branch on the same forChat
        // flag, so the calls never loop: chat mode ends in showChatDetail and profile mode in
        // navigation.
        if (forChat) {
            MessagingUtilities.showChatDetail(getActivity(), user);
        } else {
            openProfile(user, null);
        }
    }

    @Override
    public void openProfile(final User user, final View view) {
        if (forChat) { onSelected(user); return; }
        // Navigation only happens when the activity implements FragmentListener; otherwise the tap
        // is ignored. The view argument is not used.
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentReady(ProfileFragment.newInstance(user.id));
        }
    }
}
