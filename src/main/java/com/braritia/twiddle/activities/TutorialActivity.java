/*
 * Shows a three-page tutorial with a skip button, then leaves for the main screen when the user
 * skips or the pager reports position -1. openMainScreen picks the destination from a remote
 * config flag and finishes this activity, so back does not return to the tutorial. onCreate
 * records the tutorial as seen in the same preferences file StartPage uses, before any page is
 * viewed.
 */
package com.braritia.twiddle.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cleveroad.slidingtutorial.Direction;
import com.cleveroad.slidingtutorial.IndicatorOptions;
import com.cleveroad.slidingtutorial.PageOptions;
import com.cleveroad.slidingtutorial.TransformItem;
import com.cleveroad.slidingtutorial.TutorialOptions;
import com.cleveroad.slidingtutorial.TutorialPageOptionsProvider;
import com.cleveroad.slidingtutorial.TutorialSupportFragment;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.braritia.twiddle.R;
import com.braritia.twiddle.util.AppUtils;

public class TutorialActivity extends AppCompatActivity {

    private void setupTutorial() {
        try {
            // Same page mapping as StartPage: 0, 1 and 2 select the three layouts, and any other
            // index keeps the first.
            TutorialPageOptionsProvider factory = position -> {
                int layout = R.layout.fragment_tutorial_first;
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        layout = R.layout.fragment_tutorial_second;
                        break;
                    case 2:
                        layout = R.layout.fragment_tutorial_third;
                        break;
                }
                return PageOptions.create(layout, position,
                        TransformItem.create(R.id.tutorial_title, Direction.LEFT_TO_RIGHT, 1),
                        TransformItem.create(R.id.tutorial_image, Direction.RIGHT_TO_LEFT, 0.1f),
                        TransformItem.create(R.id.tutorial_description, Direction.LEFT_TO_RIGHT, 0.3f));
            };
            TutorialOptions.Builder builder = TutorialSupportFragment.newTutorialOptionsBuilder(this);
            builder.setPagesCount(3);
            builder.setUseInfiniteScroll(false);
            // The skip button is handled by the listener set below, which goes straight to the
            // main screen.
            builder.setUseSkipButton(true);
            builder.setPagesColors(new int[]{ContextCompat.getColor(this, R.color.tutorial1), ContextCompat.getColor(this, R.color.tutorial2), ContextCompat.getColor(this, R.color.tutorial3)});
            IndicatorOptions.Builder indicatorOptionsBuilder = IndicatorOptions.newBuilder(this);
            indicatorOptionsBuilder.setElementSize(AppUtils.dpToPx(8, this));
            indicatorOptionsBuilder.setElementSpacing(AppUtils.dpToPx(2, this));
            builder.setIndicatorOptions(indicatorOptionsBuilder.build());
            builder.setTutorialPageProvider(factory);
            // Unlike StartPage, the fragment is removed automatically at the end; the page-change
            // listener below treats position -1 as that end.
            builder.setUseAutoRemoveTutorialFragment(true);
            builder.setOnSkipClickListener(view -> {
                openMainScreen();
            });
            TutorialSupportFragment fragment = TutorialSupportFragment.newInstance(builder.build());
            fragment.addOnTutorialPageChangeListener(position -> {
                if (position == -1) {
                    openMainScreen();
                }
            });

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void openMainScreen() {
        Intent i;

        // Reads a remote config flag. When it is true the feed opens; otherwise, including when no
        // value is set and getBoolean returns false, the fragment host opens in camera mode.
        if (FirebaseRemoteConfig.getInstance().getBoolean("social_media_enabled")) {
            i = new Intent(this, FeedlineActivity.class);
        } else {
            i = new Intent(this, FragmentHostActivity.class);
            i.putExtra("type", "camera");
        }

        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        setupTutorial();

        // Written as a boolean under tutorial as soon as the activity is created, so it is set
        // even if the user leaves without finishing or skipping.
        getSharedPreferences("preferences_" + getPackageName() + ".xml", MODE_PRIVATE).edit().putBoolean("tutorial", true).apply();
    }
}
