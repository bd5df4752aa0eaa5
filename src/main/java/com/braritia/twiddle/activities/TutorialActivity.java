package com.braritia.twiddle.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cleveroad.slidingtutorial.a_2;
import com.cleveroad.slidingtutorial.c_2;
import com.cleveroad.slidingtutorial.g_2;
import com.cleveroad.slidingtutorial.q;
import com.cleveroad.slidingtutorial.s;
import com.cleveroad.slidingtutorial.t;
import com.cleveroad.slidingtutorial.v;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.braritia.twiddle.R;
import com.braritia.twiddle.util.AppUtils;

/**
 * Tutorial screen that moves on to the main screen through either listener registered below. It
 * also records in preferences that the tutorial ran.
 */
public class TutorialActivity extends AppCompatActivity {

    private void setupTutorial() {
        try {
            t factory = position -> {
                int layout = R.layout.fragment_tutorial_first;
                // Same three pages as StartPage; positions outside 0..2 use the first layout.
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
                return g_2.a(layout, position,
                        q.a(R.id.tutorial_title, a_2.LEFT_TO_RIGHT, 1),
                        q.a(R.id.tutorial_image, a_2.RIGHT_TO_LEFT, 0.1f),
                        q.a(R.id.tutorial_description, a_2.LEFT_TO_RIGHT, 0.3f));
            };
            s.b_2 builder = v.b(this);
            builder.a(3);
            builder.c(false);
            builder.b(true);
            builder.a(new int[]{ContextCompat.getColor(this, R.color.tutorial1), ContextCompat.getColor(this, R.color.tutorial2), ContextCompat.getColor(this, R.color.tutorial3)});
            c_2.b_2 indicatorOptionsBuilder = c_2.a(this);
            indicatorOptionsBuilder.a(AppUtils.dpToPx(8, this));
            indicatorOptionsBuilder.b(AppUtils.dpToPx(2, this));
            builder.a(indicatorOptionsBuilder.a());
            builder.a(factory);
            builder.a(true);
            builder.a(view -> {
                openMainScreen();
            });
            v fragment = v.a(builder.a());
            // Only position -1 opens the main screen; other positions are ignored.
            fragment.a(position -> {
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

        // Remote config picks the destination. With no value, getBoolean returns false, so the
        // camera host opens.
        if (FirebaseRemoteConfig.getInstance().getBoolean("social_media_enabled")) {
            i = new Intent(this, FeedlineActivity.class);
        } else {
            i = new Intent(this, FragmentHostActivity.class);
            i.putExtra("type", "camera");
        }

        startActivity(i);
        // Finishing keeps Back on the main screen from returning to the tutorial.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        setupTutorial();

        // Written on creation, before any page is viewed, so the flag is set even if the user
        // leaves at once.
        getSharedPreferences("preferences_" + getPackageName() + ".xml", MODE_PRIVATE).edit().putBoolean("tutorial", true).apply();
    }
}
