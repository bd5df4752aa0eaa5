/*
 * Shows a titled list of posts for a target id and query type by hosting a TwiddleListFragment as
 * a child. newInstance stores the three values as arguments and onCreate reads them back.
 * onCreateView binds the title and back views through ButterKnife, and onViewCreated sets the
 * title and inserts the list. Opening this screen and opening a clicked post both go through the
 * host activity's FragmentListener, and nothing happens when the activity does not implement it.
 */
package com.braritia.twiddle.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.braritia.twiddle.R;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.fragments.HomeFragment;
import com.braritia.twiddle.fragments.TwiddleListFragment;
import com.braritia.twiddle.navigation.FragmentListener;

public class PostsViewFragment extends Fragment implements TwiddleListFragment.ItemListener {
    String targetId, postsTitle;
    int queryType;
    TextView title;

    /**
     * Values are passed as fragment arguments so they survive re-creation. The keys must match
     * those read in onCreate().
     */
    public static Fragment newInstance(String targetId, int queryType, String postsTitle) {
        Fragment fragment = new PostsViewFragment();
        Bundle args = new Bundle();
        args.putString("target_id", targetId);
        args.putInt("query_type", queryType);
        args.putString("title", postsTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the child fragment manager so the list lives inside this fragment's view, and replace
     * keeps a repeat call from stacking lists.
     */
    private void showPosts() {
        TwiddleListFragment fragment = TwiddleListFragment.newInstance(targetId, queryType);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment, fragment);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        targetId = getArguments().getString("target_id");
        // A missing query type reads as -1.
        queryType = getArguments().getInt("query_type", -1);
        postsTitle = getArguments().getString("title");
        super.onCreate(savedInstanceState);

    }

    /**
     * Bound to the back view, this defers to the activity's back handling and is skipped once the
     * fragment is detached.
     */
    void close() {
        if (getActivity() != null) {
            getActivity().onBackPressed();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_posts, container, false);
        ButterKnife.bind(this, rootView);
        // Light status bar icons exist from API 23 (M), so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            rootView.setSystemUiVisibility(rootView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // title is bound in onCreateView() by ButterKnife, so it can only be set after the view exists.
        title.setText(postsTitle);
        showPosts();
    }

    public static void openPosts(Activity activity, String targetId, int queryType, String postsTitle) {
        if (activity instanceof FragmentListener) {
            FragmentListener listener = (FragmentListener) activity;
            Fragment fragment = PostsViewFragment.newInstance(targetId, queryType, postsTitle);
            listener.onFragmentReady(fragment);
        }
    }

    /**
     * Opens the clicked post as a HomeFragment keyed by its id, through the same FragmentListener
     * path as openPosts.
     */
    @Override
    public void onItemClick(Twiddle2 twiddle, View view) {

        if (getActivity() instanceof FragmentListener) {
            FragmentListener listener = (FragmentListener) getActivity();
            Fragment fragment = HomeFragment.newInstance(twiddle.id);
            listener.onFragmentReady(fragment);
        }
    }
}
