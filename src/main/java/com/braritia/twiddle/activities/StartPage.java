/*
 * Entry screen that shows a three-page tutorial pager behind a login panel, whose buttons open the
 * legal pages, email log-in, sign-up, Facebook login or the guest home screen. Facebook login runs
 * as a chain of asynchronous steps: the SDK login result, then a profile request that fills a
 * Bundle, then a friends request, then handleFacebookAccessToken, which starts an email lookup
 * answered by EmailCheckCallback. That callback reads the auth field and writes
 * pendingCredentials, so both are shared with it. onCreate must call setupFacebookLogin before any
 * activity result arrives, because onActivityResult forwards results to the callbackManager it
 * creates.
 */
package com.braritia.twiddle.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.cleveroad.slidingtutorial.Direction;
import com.cleveroad.slidingtutorial.IndicatorOptions;
import com.cleveroad.slidingtutorial.PageOptions;
import com.cleveroad.slidingtutorial.TransformItem;
import com.cleveroad.slidingtutorial.TutorialOptions;
import com.cleveroad.slidingtutorial.TutorialPageOptionsProvider;
import com.cleveroad.slidingtutorial.TutorialSupportFragment;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.braritia.twiddle.R;
import com.braritia.twiddle.authentication.LogInActivity;
import com.braritia.twiddle.authentication.SignUpName;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.dialogs.TwiddleProgressDialog;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class StartPage extends LocaleBaseActivity {

    /**
     * Assigned by StartPage_ViewBinding during ButterKnife.bind in onCreate.
     */
    View privacy;
    View tos;

    /**
     * Created in setupFacebookLogin; onActivityResult hands it every result except request code
     * 101, which is how the SDK login callback gets invoked.
     */
    private CallbackManager callbackManager;

    FirebaseAuth auth;

    /**
     * Filled by EmailCheckCallback when the email lookup returns true, keyed by the email from the
     * profile bundle.
     */
    Map<String, AuthCredential> pendingCredentials = new HashMap<>();

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it returns false at once and,
     * when the user dismisses the update dialog, opens the Play services store page and finishes
     * this activity.
     */
    private boolean checkPlayServices() {
        boolean available;
        // check google play services
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) != ConnectionResult.SUCCESS) {

            UiUtils.showMessageDialog(this, getString(R.string.gms_version_update)).setOnDismissListener(dialog -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.gms")));
                } catch (ActivityNotFoundException anfe) {
                    // Without a store app the market scheme has no handler, so the same page is
                    // opened through its web address instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                }
                StartPage.this.finish();
            });
            available = false;
        } else {
            available = true;
        }
        return available;
    }

    /**
     * Runs on every onResume, so the pager is rebuilt each time; replace on the container swaps
     * out the previous fragment instead of stacking a new one. Any exception while building it is
     * only logged to Crashlytics.
     */
    private void showTutorial() {
        try {
            // Maps page index to layout: 0 keeps the first layout, 1 and 2 pick the second and
            // third, and any other index would also fall back to the first.
            TutorialPageOptionsProvider pageFactory = position -> {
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
            TutorialOptions.Builder<Fragment> builder = TutorialSupportFragment.newTutorialOptionsBuilder(this);
            // Three pages, matching the three colors below and the three cases in the page
            // factory.
            builder.setPagesCount(3);
            builder.setUseInfiniteScroll(false);
            builder.setPagesColors(new int[]{ContextCompat.getColor(this, R.color.tutorial1), ContextCompat.getColor(this, R.color.tutorial2), ContextCompat.getColor(this, R.color.tutorial3)});
            IndicatorOptions.Builder indicatorOptionsBuilder = IndicatorOptions.newBuilder(this);
            // Indicator dots are 8 dp in size with 2 dp between them, converted to pixels for this
            // screen.
            indicatorOptionsBuilder.setElementSize(AppUtils.dpToPx(8, this));
            indicatorOptionsBuilder.setElementSpacing(AppUtils.dpToPx(2, this));
            builder.setIndicatorOptions(indicatorOptionsBuilder.build());
            builder.setTutorialPageProvider(pageFactory);
            // Unlike TutorialActivity, which passes true here, this pager is not removed
            // automatically.
            builder.setUseAutoRemoveTutorialFragment(false);
            TutorialSupportFragment fragment = TutorialSupportFragment.newInstance(builder.build());

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void setupFacebookLogin() {

        auth = FirebaseAuth.getInstance();

        // login
        callbackManager = CallbackManager.Factory.create();
        final LoginButton loginButton = findViewById(R.id.facebook_button);
        // The email permission matters: without an email in the profile, the flow stops further
        // down.
        loginButton.setReadPermissions("email","public_profile");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {
                // An expired token is discarded: the session is logged out, a toast is posted to
                // the UI thread, and no profile request is made.
                if (loginResult.getAccessToken().isExpired()) {
                    LoginManager.getInstance().logOut();
                    runOnUiThread(() -> Toast.makeText(StartPage.this, R.string.session_expired, Toast.LENGTH_SHORT).show());
                    return;
                }
                System.out.println("onSuccess");

                // Runs when the profile request completes. user is the JSON object with the fields
                // requested below, and a missing required field throws into the outer catch.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (user, response) -> {
                    Log.i("LoginActivity", response.toString());
                    try {
                        final Bundle bundle = new Bundle();
                        String id = user.getString("id");

                        try {
                            URL profilePictureURL = new URL("https://graph.facebook.com/" + id + "/picture?type=large");
                            // profile_photo is the same picture URL with a width of 400 and a
                            // height of 500 appended; profile_photo_small keeps the plain
                            // large-picture URL.
                            bundle.putString("profile_photo", profilePictureURL+ "&width=400&height=500");
                            bundle.putString("profile_photo_small", String.valueOf(profilePictureURL));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        String name = user.getString("first_name");
                        String lastname = user.getString("last_name");
                        String email = "";
                        // Email is required: if the profile has none, a warning is shown, the
                        // Facebook session is logged out and the chain stops before any credential
                        // is made.
                        try {
                            email = user.getString("email");
                        } catch (Exception e){
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            UiUtils.showInfoDialog(StartPage.this, StartPage.this.getString(R.string.warning), StartPage.this.getString(R.string.facebook_noemail));
                            try {
                                LoginManager.getInstance().logOut();
                            } catch (Exception ignore) {
                            }
                            return;
                        }
                        // Gender and birthday are optional and stay as empty strings when the
                        // profile lacks them.
                        String gender = "";
                        try {
                            gender = user.getString("gender");
                        } catch (Exception ignored) {
                        }

                        String birthday = "";

                        try {
                            birthday = user.getString("birthday");
                        } catch (Exception ignored) {
                        }
                        bundle.putString("facebook_id", id);
                        bundle.putString("first_name", name);
                        bundle.putString("last_name", lastname);
                        bundle.putString("email", email);
                        bundle.putString("gender", gender);
                        bundle.putString("birthday", birthday);
                        bundle.putString("facebook_id", id);
                        // about is only put when present, so otherwise the bundle has no about
                        // key.
                        if (user.has("about"))
                            bundle.putString("about", user.getString("about"));

                        // The friends result is not read; its completion only triggers
                        // handleFacebookAccessToken, so that step waits for the friends request to
                        // finish.
                        GraphRequest friends = GraphRequest.newMyFriendsRequest(loginResult.getAccessToken(), (result, response1) -> handleFacebookAccessToken(loginResult.getAccessToken(), bundle));
                        friends.executeAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        Toast.makeText(StartPage.this, R.string.error_auth_account, Toast.LENGTH_SHORT).show();
                        try {
                            LoginManager.getInstance().logOut();
                        } catch (Exception ignore) {

                        }
                    }
                });

                final Bundle parameters = new Bundle();
                // These field names are the keys read from user in the callback above.
                parameters.putString("fields", "id,first_name,last_name,email,gender,birthday,about");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                System.out.println("onCancel");
            }

            @Override
            public void onError(final FacebookException exception) {
                exception.printStackTrace();
                Crashlytics.logException(exception);
                Toast.makeText(StartPage.this, R.string.fb_login_failed, Toast.LENGTH_SHORT).show();
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    // ignored
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 101 only shows a thank-you dialog and is not forwarded to the Facebook
        // callback manager.
        if (requestCode == 101) {
            UiUtils.showInfoDialog(this, getString(R.string.thank_you), getString(R.string.thank_you_for_inviting));
        } else
            callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishing the whole task affinity makes back close the app instead of returning to any
        // activity beneath this one.
        androidx.core.app.ActivityCompat.finishAffinity(this);
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);

        ButterKnife.bind(this);

        // From API 26 the window draws behind the system bars, so the login panel is padded at the
        // bottom by the navigation bar height to keep its buttons above that bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Window window = this.getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            Point navBarSize = AppUtils.getNavigationBarSize(this);
            findViewById(R.id.login_panel).setPadding(0, 0, 0, navBarSize.y);
        }

        // Facebook Login
        setupFacebookLogin();

        // The beta notice is shown once: a stored 0, or no stored value, shows it and stores 1. If
        // Play services are unavailable it is skipped, so it can appear on a later launch instead.
        if (checkPlayServices()) {
            int betaSplash = getPreferenceInt("betamessage", 0);
            if (betaSplash == 0) {
                UiUtils.showInfoDialog(this, getString(R.string.beta_title), getString(R.string.beta_message));
                setPreference("betamessage", 1);
            }
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

   @Override
          protected void onResume() {
       super.onResume();

       showTutorial();

   }

    void openPrivacyPolicy() {
        AppUtils.openUrl(this, "http://app.example/Legal/Privacy");
    }

    void openTermsOfUse() {
        AppUtils.openUrl(this, "http://app.example/Legal/Terms-Of-Use");
    }

    void openLogin() {
        startActivity(new Intent(this, LogInActivity.class));
    }

    void openSignUp() {
        startActivity(new Intent(this, SignUpName.class));
    }

    void facebookLogin() {
        // Clicks the SDK LoginButton so that the callback registered in setupFacebookLogin handles
        // the login result.
        findViewById(R.id.facebook_button).performClick();
    }

    void continueAsGuest() {
        // Finishing here removes this screen from the back stack after the guest home screen
        // opens.
        startActivity(AppUtils.getHomeIntent(this));
        finish();
    }

    /**
     * Same preferences file as TutorialActivity uses.
     */
    private int getPreferenceInt(final String key, final int defValue) {
        return getSharedPreferences("preferences_" + getPackageName() + ".xml", MODE_PRIVATE).getInt(key, defValue);
    }

    /**
     * Only String and Integer values are written; a value of any other type, or null, is ignored
     * without error.
     */
    private void setPreference(final String key, final Object value) {

        SharedPreferences prefs = getSharedPreferences("preferences_" + getPackageName() + ".xml", MODE_PRIVATE);

        if (value instanceof String) {
            prefs.edit().putString(key, (String) value).apply();
        } else if (value instanceof Integer) {
            prefs.edit().putInt(key, (int) value).apply();
        }

    }

    /**
     * Returns at once when the bundle has no email. Otherwise it shows a progress dialog, turns
     * the Facebook token into a Firebase credential and asks DatabaseUtilities about the email. It
     * passes the dialog, bundle and credential to EmailCheckCallback, which dismisses or forwards
     * that dialog.
     */
    private void handleFacebookAccessToken(final AccessToken token, final Bundle bundle) {
        if (TextUtils.isEmpty(bundle.getString("email"))) return;
        Log.d("FacebookLogin", "handleFacebookAccessToken:" + token);

        TwiddleProgressDialog dialog = UiUtils.showProgressDialog(this, getString(R.string.please_wait), getString(R.string.logging_in));

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());

        DatabaseUtilities.isUserInList(bundle.getString("email"), "password", "facebook.com",
                new EmailCheckCallback(this, dialog, bundle, credential));
    }
}
