/*
 * Shows the user's notifications in a RecyclerView, loaded 20 at a time, and marks each loaded
 * batch as seen. onCreateView binds the views, starts the first load through
 * DatabaseUtilities.loadNotifications, and adds an EndlessScrollListener that appends later
 * batches to the same NotificationsAdapter. Both kinds of load pass the same cursor holder, so
 * whatever the loader keeps there carries over from one batch to the next. Taps reach
 * notificationClickListener, which opens either a post or a user profile depending on the
 * notification's target.
 */
package com.braritia.twiddle.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.adapters.EndlessScrollListener;
import com.braritia.twiddle.adapters.NotificationsAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.Notification2;
import com.braritia.twiddle.navigation.FragmentListener;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.views.LoadingView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class NotificationsFragment extends Fragment {

    RecyclerView recyclerView;

    LoadingView loadingView;

    /**
     * Click handler given to each adapter. onDetach() sets it to null, so an adapter created after
     * that receives null.
     */
    private NotificationClickListener notificationClickListener = notification -> {
        if (getActivity() == null)
            return;

        // Tapping a "welcome" notification does nothing. For any other type, including null, the
        // target decides: "twiddle" opens a HomeFragment for targetUid, but only when the activity
        // is a FragmentListener; "user" opens that profile; any other target is ignored.
        if (notification.type == null || !notification.type.equals("welcome")) {
            switch (notification.target) {
                case "twiddle":
                    if (getActivity() instanceof FragmentListener)
                        ((FragmentListener) getActivity()).onFragmentReady(HomeFragment.newInstance(notification.targetUid));
                    break;
                case "user":
                    AppUtils.openUserProfile(getActivity(), notification.targetUid);
                    break;
            }
        }
    };

    /**
     * The arguments bundle is empty, since the fragment takes no parameters.
     */
    public static NotificationsFragment newInstance() {

        Bundle args = new Bundle();

        NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        notificationClickListener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * The generated binding wires this to the back view; it does nothing once the fragment has no
     * activity.
     */
    void back() {
        if (getActivity() != null)
            getActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        ButterKnife.bind(this, rootView);

        // The light status bar flag exists from API 23 (M), and OR-ing it in keeps any flags
        // already set on the root view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            rootView.setSystemUiVisibility(rootView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // The first load and every later page share this one holder, so each call to
        // loadNotifications works on whatever the previous call left in it.
        final AtomicReference cursor = new AtomicReference<>(null);

        DataCallback<ArrayList<Notification2>> callback = new DataCallback<ArrayList<Notification2>>() {
            @Override
            public void onDataAvailable(final ArrayList<Notification2> notifications) {
                // The first batch creates the adapter that onLoadMore later casts and appends to,
                // and that batch is then marked seen.
                recyclerView.setAdapter(new NotificationsAdapter(notifications, notificationClickListener, getActivity()));
                loadingView.setLoading(true);
                markRead(notifications);
            }

            @Override
            public void onDataError(String error) {
                Crashlytics.log(error);
                loadingView.setLoading(false);
            }
        };

        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, final RecyclerView view) {
                // Later pages reuse the adapter made for the first batch, and its progress row
                // stays shown until this page arrives.
                final NotificationsAdapter adapter = (NotificationsAdapter) recyclerView.getAdapter();

                adapter.showProgress();

                DatabaseUtilities.loadNotifications(new DataCallback<ArrayList<Notification2>>() {
                    @Override
                    public void onDataAvailable(ArrayList<Notification2> notifications) {
                        adapter.addNotifications(notifications);
                        markRead(notifications);
                        adapter.hideProgress();
                    }
                }, cursor, 20);
            }
        });

        DatabaseUtilities.loadNotifications(callback, cursor, 20);

        return rootView;
    }

    /**
     * Collects the id of every notification in the batch and sends them in a single call; an empty
     * batch sends an empty list.
     */
    private void markRead(ArrayList<Notification2> notifications) {
        ArrayList<String> notificationIds = new ArrayList<>();
        for(Notification2 notification: notifications)
            notificationIds.add(notification.id);

        DatabaseUtilities.markNotificationsSeen(notificationIds);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public interface NotificationClickListener {
        void onNotificationClick(Notification2 notification);
    }

}
