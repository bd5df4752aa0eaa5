/*
 * Search screen with a text box above four tabbed result pages. Every text change and every page
 * switch sends the current query to the visible page, which must implement StringConsumer. The
 * back view and system back first clear a non-empty query, and only an empty query lets back leave
 * the screen. A keyboard listener and the text watcher together decide whether the prompt overlay
 * shows. Item clicks open a HomeFragment through the host's FragmentListener.
 */
package com.braritia.twiddle.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import common.input.keyboard.KeyboardVisibility;

import com.google.android.material.tabs.TabLayout;
import com.braritia.twiddle.R;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.navigation.BackPressHandler;
import com.braritia.twiddle.navigation.FragmentListener;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements TwiddleListFragment.ItemListener, BackPressHandler {

    AutoCompleteTextView searchBar;
    View back;
    View prompt;
    ViewPager mViewPager;
    TabLayout tabLayout;

    /**
     * Holds the four page fragments in tab order; it is created in setupViewPager.
     */
    private SearchPagerAdapter pagerAdapter;

    /**
     * Called at the end of setupViewPager, after the adapter is set, so that the text and page
     * listeners can look up the current page.
     */
    private void setupListeners() {

        // Listen to the keyboard and toggle the overlay prompt text
        KeyboardVisibility.setListener(getActivity(), isOpened -> {
            // The prompt shows only while the keyboard is open and the box is empty.
            if (isOpened && searchBar.getText().length() == 0) {
                prompt.setVisibility(View.VISIBLE);
            } else {
                prompt.setVisibility(View.GONE);
            }
        });

        // When the search box changes, update the current page's results
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (! TextUtils.isEmpty(searchBar.getText())) {
                    back.setVisibility(View.VISIBLE);
                    prompt.setVisibility(View.GONE);
                } else {
                    back.setVisibility(View.GONE);
                    // With empty text, the prompt follows the focus, so clearing focus and then
                    // the text leaves it hidden.
                    prompt.setVisibility(searchBar.hasFocus() ? View.VISIBLE : View.GONE);
                }

                // This runs on every edit, including setText(""), so the current page also gets
                // the empty query.
                updateSearchResults();
            }
        });

        back.setOnClickListener(view -> {
            // With an empty box this leaves the screen through the activity; with text, one tap
            // only clears the query and drops focus.
            if (TextUtils.isEmpty(searchBar.getText())) {
                getActivity().onBackPressed();
            } else {
                searchBar.setText("");
                prompt.setVisibility(View.GONE);
                searchBar.clearFocus();
            }
        });

        // Refresh results when the selected page changes
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Edits update only the current page, so a newly selected page gets the query
                // here.
                updateSearchResults();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void setupViewPager() {
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(new PopularSearchFragment(), getString(R.string.popular));
        pagerAdapter.addFragment(new PeopleFragment(), getString(R.string.people));
        pagerAdapter.addFragment(SoundsFragment.newInstance(true, true), getString(R.string.sound));
        pagerAdapter.addFragment(new HashtagsFragment(), getString(R.string.hashtag));

        mViewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every page alive, so switching tabs doesn't rebuild
        // them.
        mViewPager.setOffscreenPageLimit(3);

        tabLayout.setupWithViewPager(mViewPager);
        // The listeners are attached after the adapter and tabs are set up.
        setupListeners();
    }

    public static Fragment newInstance() {
        return new SearchFragment();
    }

    private void updateSearchResults() {
        ((StringConsumer) pagerAdapter.getItem(mViewPager.getCurrentItem())).accept(searchBar.getText().toString());
    }

    /**
     * Returns true to consume back while there is text to clear; false leaves the back press to
     * the caller.
     */
    @Override public boolean onBackPressed() {
        if (! TextUtils.isEmpty(searchBar.getText())) {
            searchBar.clearFocus();
            searchBar.setText("");
            return true;
        } else {
            return false;
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_search, container, false);

        // Use dark status bar icons on Android 6 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // OR adds the light-status-bar flag and keeps any flags already set.
            root.setSystemUiVisibility(root.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        setupViewPager();
    }

    @Override public void onItemClick(Twiddle2 twiddle, View view) {
        // If the host doesn't implement FragmentListener, the click is ignored.
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentReady(HomeFragment.newInstance(twiddle.id));
        }
    }

    private class SearchPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public int getCount() {
            return fragments.size();
        }

        /**
         * Returns the same instance stored by addFragment, so updateSearchResults reaches the page
         * built in setupViewPager.
         */
        @Override public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Fragments and titles are kept in parallel lists, so one position indexes both.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
