/*
 * Hosts the app's five main tabs under a bottom navigation bar, with FragNavController keeping a
 * separate fragment stack for each tab. Bar selections go through onNavigationItemSelected to
 * selectTab, which switches the navigator's tab. selectNavItem works in the other direction: it
 * sets the bar's selected item, which fires that same listener. Fragments opened from inside a tab
 * arrive through onFragmentReady and are pushed onto the current tab's stack. The navigator saves
 * its state with the activity and is initialised once, in selectInitialTab, from the saved bundle.
 */
package com.braritia.twiddle.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.ncapdevi.fragnav.FragNavController;
import com.ncapdevi.fragnav.FragNavTransactionOptions;
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.fragments.HomeFragment;
import com.braritia.twiddle.fragments.NotificationsFragment;
import com.braritia.twiddle.fragments.ProfileFragment;
import com.braritia.twiddle.fragments.SearchFragment;
import com.braritia.twiddle.fragments.VideoRecordingFragment;
import com.braritia.twiddle.navigation.BackPressHandler;
import com.braritia.twiddle.navigation.FragmentListener;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen with a bottom bar over five fragments. Tab indexes must match across setupNavigator,
 * selectTab and selectNavItem.
 */
public class FeedlineActivity extends LocaleBaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener,
         FragNavController.TransactionListener, FragmentListener {

    BottomNavigationView nav_bar;
    public static Boolean sDefaultTabFlag;
    private FragNavController navigator;

    /**
     * Sets or clears only the given bits in the window flags. For example, flags 0b0101 with bits
     * 0b0100 and on false become 0b0001.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }



    private void setupNavigator(Bundle savedInstanceState) {

        // Fragments are placed in R.id.fragment_container of the inflated layout, so this must run
        // after setContentView.
        navigator = new FragNavController(getSupportFragmentManager(), R.id.fragment_container);
        navigator.setFragmentHideStrategy(1);
        navigator.setCreateEager(false);

        // List order sets the tab index: 0 home, 1 search, 2 camera, 3 notifications, 4 profile.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(HomeFragment.newInstance(null));
        fragments.add(SearchFragment.newInstance());
        // Passes the masksDefault intent extra, false when absent, to the recording fragment.
        fragments.add(VideoRecordingFragment.newInstance(getIntent().getBooleanExtra("masksDefault", false)));
        fragments.add(NotificationsFragment.newInstance());
        fragments.add(ProfileFragment.newInstance(""));

        navigator.setRootFragments(fragments);

        // When back navigation moves to another tab, the strategy reports that index, and
        // selectNavItem brings the bar back in line with it.
        navigator.setNavigationStrategy(new UniqueTabHistoryStrategy((index, options) -> {
            selectNavItem(index);
        }));

        navigator.setTransactionListener(this);

        FragNavTransactionOptions.Builder builder = new FragNavTransactionOptions.Builder();

        // Allowing state loss lets tab switches and pushes commit even after the activity has
        // saved its state, instead of throwing.
        builder.allowStateLoss(true);

        navigator.setDefaultTransactionOptions(builder.build());

        // Initialisation comes last, once the roots, strategy, listener and default options are
        // all set.
        selectInitialTab(savedInstanceState);

    }

    private void selectTab(int itemId) {
        // The bar is hidden only while the camera tab is showing.
        if (itemId == R.id.navigation_camera)
            nav_bar.setVisibility(View.GONE);
        else
            nav_bar.setVisibility(View.VISIBLE);

        switch (itemId) {
            case R.id.navigation_home:
                navigator.switchTab(0);
                break;
            case R.id.navigation_search:
                navigator.switchTab(1);
                break;
            case R.id.navigation_camera:
                navigator.switchTab(2);
                break;
            case R.id.navigation_notifications:
                navigator.switchTab(3);
                break;
            case R.id.navigation_profile:
                navigator.switchTab(4);
                break;
        }
    }

    public void selectNavItem(int index) {
        // An index outside 0 to 4 changes nothing. Setting the selected item fires
        // onNavigationItemSelected, which does the actual tab switch.
        switch (index) {
            case 0:
                nav_bar.setSelectedItemId(R.id.navigation_home);
                break;
            case 1:
                nav_bar.setSelectedItemId(R.id.navigation_search);
                break;
            case 2:
                nav_bar.setSelectedItemId(R.id.navigation_camera);
                break;
            case 3:
                nav_bar.setSelectedItemId(R.id.navigation_notifications);
                break;
            case 4:
                nav_bar.setSelectedItemId(R.id.navigation_profile);
                break;
        }

    }

    /**
     * A BackPressHandler fragment gets the first chance, then navigator.popFragment(). The activity's own
     * back handling runs only if both decline.
     */
    @Override
    public void onBackPressed() {
        if (navigator.getCurrentFrag() instanceof BackPressHandler) {
            boolean handled = ((BackPressHandler) navigator.getCurrentFrag()).onBackPressed();
            if (handled)
                return;
        }

        if (!navigator.popFragment())
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyTransparentStatusBar(this);
        setContentView(R.layout.activity_feedline_bottom_navbar);

        ButterKnife.bind(this);

        // A null tint list makes the icons show their own colours instead of one shared tint.
        nav_bar.setItemIconTintList(null);
        nav_bar.setOnNavigationItemSelectedListener(this);
        setupNavigator(savedInstanceState);

        // Anonymous users get no badge. For others, each new unseen count updates the
        // notifications item.
        if (!TwiddleApp.isAnonymous()) {
            DatabaseUtilities.observeUnseenNotificationCount(this, new DataCallback<Integer>() {
                @Override
                public void onDataAvailable(final Integer unseenCount) {
                    // A count of 0 removes the badge, and counts above 9 are capped, so 5 shows
                    // "5" and 12 shows "9+".
                    if (unseenCount == 0)
                        UiUtils.removeNotificationBadge(nav_bar, R.id.navigation_notifications);
                    else
                        UiUtils.addNotificationBadge(FeedlineActivity.this, nav_bar, R.id.navigation_notifications, unseenCount > 9 ? "9+" : String.valueOf(unseenCount));
                }
            });
        }
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // navigator is null only if onCreate has not yet reached setupNavigator. Saving its state
        // here lets navigator.initialize restore the tab stacks after the activity is recreated.
        if (navigator != null)
            navigator.onSaveInstanceState(outState);
    }

    /**
     * True only when navigator.getCurrentStack() is non-null and holds exactly one entry.
     */
    public boolean isAtRoot() {
        return navigator != null && navigator.getCurrentStack() != null && navigator.getCurrentStack().size() == 1;
    }

    private void selectInitialTab(Bundle savedInstanceState)
    {
        // A remote-config flag picks the start tab: home when true, otherwise the camera with the
        // bar hidden. selectNavItem then routes the choice through the bar listener.
        if (FirebaseRemoteConfig.getInstance().getBoolean("default_tab_feedline")) {
            navigator.initialize(0, savedInstanceState);
            selectNavItem(0);
        }
        else{
            nav_bar.setVisibility(View.GONE);
            navigator.initialize(2, savedInstanceState);
            selectNavItem(2);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // For anonymous users, notifications and profile ask for sign-in instead of switching
        // tabs. Returning true still reports the item as handled.
        if (TwiddleApp.isAnonymous()) {
            if (item.getItemId() == R.id.navigation_notifications || item.getItemId() == R.id.navigation_profile) {
                AppUtils.requireSignIn(this);
                return true;
            }
        }

        selectTab(item.getItemId());
        return true;
    }

    /**
     * Registered as the transaction listener in setupNavigator; it takes no action.
     */
    @Override
    public void onTabTransaction(Fragment fragment, int index) {

    }

    @Override
    public void onFragmentTransaction(Fragment fragment, FragNavController.TransactionType fragmentTransactionListener) {

    }

    /**
     * Pushes the fragment through the navigator using the same builder setting as setupNavigator.
     */
    @Override
    public void onFragmentReady(Fragment fragment) {
        FragNavTransactionOptions.Builder builder = new FragNavTransactionOptions.Builder();
        builder.allowStateLoss(true);
        navigator.pushFragment(fragment, builder.build());
    }

}
