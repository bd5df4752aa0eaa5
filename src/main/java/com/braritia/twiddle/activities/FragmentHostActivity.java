/*
 * Hosts a stack of full-screen fragments chosen by the launching intent or a deep link, each added
 * on top of the last in R.id.container. Every fragment's tag and its back-stack entry name are the
 * same number taken from nextEntryId, so currentFragment finds the top fragment from the last
 * entry's name. Back first lets the top fragment handle it, then pops. Leaving the last fragment
 * finishes the activity, and opens the feed first when the intent asks for that.
 */
package com.braritia.twiddle.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braritia.twiddle.R;
import com.braritia.twiddle.fragments.HomeFragment;
import com.braritia.twiddle.fragments.ProfileEditFragment;
import com.braritia.twiddle.fragments.ProfileFragment;
import com.braritia.twiddle.fragments.VideoRecordingFragment;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.navigation.BackPressHandler;
import com.braritia.twiddle.navigation.FragmentListener;
import com.braritia.twiddle.util.UiUtils;

public class FragmentHostActivity extends LocaleBaseActivity implements FragmentListener {

    /**
     * Number used for the next fragment's tag and back-stack name. Each push uses the current
     * value and then adds one, so after two pushes it is 2.
     */
    Integer nextEntryId = 0;

    private void handleIntent(Intent intent) {
        Fragment frag = null;
        String action = intent.getAction();
        Uri data = intent.getData();//for DeepLinks

        // A VIEW intent with data opens the item named by the last path segment; for a path ending
        // in "/abc" that is "abc". The type extra is not read in that case.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            String twiddleId = data.getLastPathSegment();

            onFragmentReady(HomeFragment.newInstance(twiddleId, false));
            return;
        }

        // An intent with no type extra, or with an unknown type, finishes the activity without
        // adding anything.
        if (!intent.hasExtra("type")) {
            finish();
            return;
        }

        String type = intent.getStringExtra("type");
        switch (type) {
            case "twiddle":
                frag = HomeFragment.newInstance(intent.getStringExtra("id"), false);
                break;
            case "camera":
                frag = VideoRecordingFragment.newInstance(intent.getBooleanExtra("masksDefault", false));
                break;
            case "user":
                frag = ProfileFragment.newInstance(intent.getStringExtra("id"));
                break;
            case "profile_edit":
                User user = (User)intent.getSerializableExtra("user");
                frag = ProfileEditFragment.newInstance(user);
                break;
            default:
                finish();
                return;
        }
        onFragmentReady(frag);
    }

    private void finishToFeed() {
        // When open_feed_on_back is set, the feed is started before this activity finishes, so
        // back lands on the feed.
        if (getIntent().getBooleanExtra("open_feed_on_back", false))
            startActivity(new Intent(this, FeedlineActivity.class));
        finish();
    }

    private Fragment currentFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            return null;

        // Looks up the fragment by the top entry's name. With entries "0" and "1", this returns
        // the fragment tagged "1".
        return getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
    }

    @Override
    public void onFragmentReady(Fragment frag) {
       // The old top fragment gets setUserVisibleHint(false) here. onBackPressed gives
       // setUserVisibleHint(true) to the fragment revealed after a pop.
       if (currentFragment() != null)
            currentFragment().setUserVisibleHint(false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag and the back-stack name must hold the same value, or currentFragment's lookup
        // fails. With nextEntryId at 0, both become "0" and the counter moves to 1.
        transaction.add(R.id.container, frag, String.valueOf(nextEntryId));
        transaction.addToBackStack(String.valueOf(nextEntryId++));
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // With an empty stack there is nothing to pop, so the activity leaves at once.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finishToFeed();
            return;
        }

        Fragment currentFragment = currentFragment();
        if (currentFragment instanceof BackPressHandler && ((BackPressHandler)currentFragment).onBackPressed())
            return;

        // With one entry left the activity finishes instead of popping to an empty container.
        // popBackStackImmediate pops synchronously, so currentFragment below already sees the
        // revealed fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1)
            finishToFeed();
        else
            getSupportFragmentManager().popBackStackImmediate();

        if (currentFragment() != null)
            currentFragment().setUserVisibleHint(true);
    }

    /**
     * On restore, if the top entry is named "3", the counter resumes at 4, so new tags never clash
     * with restored ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyTransparentStatusBar(this);
        // The layout must be set before handleIntent, because its transactions add into
        // R.id.container from this layout.
        setContentView(R.layout.activity_fragment_host);

        // A recreated activity gets its back stack back from the fragment manager; the counter
        // then goes on after the top entry's name.
        if (savedInstanceState == null)
            handleIntent(getIntent());
        else
            nextEntryId = Integer.parseInt(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()) + 1;
    }
}
