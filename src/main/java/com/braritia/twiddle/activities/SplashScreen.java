/*
 * Entry screen that chooses where to go, makes sure Google Play services is available and the user
 * is signed in, then starts that screen and closes itself. Notification-style extras can route to
 * a twiddle, a user or the camera masks. Otherwise remote config picks between the feed and the
 * camera. onCreate first creates notification channels and, for a non-anonymous user, refreshes
 * the notification token and last-online time, then runs authenticateThenLaunch. Back presses are
 * ignored.
 */
package com.braritia.twiddle.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.messaging.MessagingUtilities;
import com.braritia.twiddle.services.TwiddleMessagingService;

public class SplashScreen extends AppCompatActivity{

    private void launchTargetScreen(){

        Intent targetIntent = null;

        Bundle extras = getIntent().getExtras();
        // Example: target "user" with targetUid "abc" opens FragmentHostActivity with type "user"
        // and id "abc". If only targetUid is present, target reads as "", no case matches, and the
        // default path below runs.
        if(extras!=null &&(extras.containsKey("targetUid")|| extras.containsKey("target"))){
            switch(extras.getString("target","")){
                case "twiddle":
                    targetIntent = new Intent(this, FragmentHostActivity.class);
                    targetIntent.putExtra("type","twiddle");
                    targetIntent.putExtra("feedline", false);
                    targetIntent.putExtra("id",extras.getString("targetUid", ""));
                    break;
                case "user":
                    targetIntent = new Intent(this, FragmentHostActivity.class);
                    targetIntent.putExtra("type","user");
                    targetIntent.putExtra("id", extras.getString("targetUid",""));
                    break;
                case "mask":
                    targetIntent = new Intent(this, FragmentHostActivity.class);
                    targetIntent.putExtra("type", "camera");
                    targetIntent.putExtra("masksDefault", true);
                    break;
            }
            // "action" and "open_feed_on_back" are added only to intents routed from extras, never
            // to the default destination.
            if(targetIntent!=null){
                if(extras.containsKey("action"))
                    targetIntent.putExtra("action",extras.getString("action"));
                targetIntent.putExtra("open_feed_on_back",true);
            }
        }
        if(targetIntent == null){
            // If social_media_enabled is true, the feed opens; otherwise the camera host opens.
            if (FirebaseRemoteConfig.getInstance().getBoolean("social_media_enabled")) {
                targetIntent = new Intent(this, FeedlineActivity.class);

            }else{
                targetIntent = new Intent(this, FragmentHostActivity.class);
                targetIntent.putExtra("type","camera");
            }
        }
        // A final copy is needed for the lambda to capture the intent.
        Intent finalTargetIntent = targetIntent;
        Runnable navigationRunnable = () -> {

            startActivitySafely(finalTargetIntent);
            finish();
        };

// This statement checks whether Google Play services is installed.
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this)
                .addOnCompleteListener(task->{
                    // If the task is not successful, the splash closes without navigating anywhere.
                    if(!task.isSuccessful()){
                        finish();
                        return;
                    }
//            if install succeeded, register for notifications where needed and start the target screen
                    if(TwiddleApp.isSignedOut()) {
                        // A non-null exception on the result is only logged. Navigation runs either way.
                        TwiddleApp.getAuth().signInAnonymously().addOnCompleteListener(task1 -> {
                            if (task1.getException() != null)
                                Crashlytics.logException(task1.getException());
                            navigationRunnable.run();

                        });
                    }else{
                        // A notification token is registered only for a non-anonymous user, and
                        // only when social features are enabled.
                        if(!TwiddleApp.isAnonymous() && FirebaseRemoteConfig.getInstance().getBoolean("social_media_enabled")) {
                            MessagingUtilities.registerNotificationToken(this);
                        }
                        navigationRunnable.run();
                    }
                });
    }

    private void authenticateThenLaunch(){
        // When getCurrentUser() is null, the signInAnonymously() task runs first and launchTargetScreen follows
        // whether or not it succeeded. fetchRemoteConfig runs only on the other branch.
        if(TwiddleApp.getAuth().getCurrentUser()==null){
            TwiddleApp.getAuth().signInAnonymously().addOnCompleteListener(task -> {

                if(!task.isSuccessful())
                    Crashlytics.logException(task.getException());
                launchTargetScreen();
            });

        }else {
            TwiddleApp.fetchRemoteConfig(this);
            launchTargetScreen();
        }
    }

    /**
     * If startActivity throws, it tries again from the application context. FLAG_ACTIVITY_NEW_TASK
     * is needed when starting from a non-activity context. An exception from the second attempt is
     * not caught.
     */
    void startActivitySafely(Intent intent){
        try {
            startActivity(intent);
        }
        catch (Exception e){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Notification channels are created on every launch, before any sign-in or routing.
        TwiddleMessagingService.createNotificationChannels(this);
        // The notification token and last-online time are updated only when getCurrentUser() is
        // non-null and isAnonymous() is false.
        if(TwiddleApp.getAuth().getCurrentUser()!= null && !TwiddleApp.getAuth().getCurrentUser().isAnonymous()) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, instanceIdResult -> {
                        // The success listener is scoped to this activity, so it is dropped once
                        // the activity stops.
                        DatabaseUtilities.addNotificationToken(instanceIdResult.getToken(), TwiddleApp.getAuth().getCurrentUser().getUid());
                    });
            DatabaseUtilities.updateLastOnline();
        }
        authenticateThenLaunch();
    }

    /**
     * The empty body makes back presses do nothing, so the splash stays until routing finishes it.
     */
    @Override
    public void onBackPressed() {

    }
}
