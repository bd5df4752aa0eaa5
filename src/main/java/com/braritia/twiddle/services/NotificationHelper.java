/*
 * Posts the app's status notifications and starts the wait, export and upload chain for a recorded
 * clip. With DEBUG false, openTwiddle shows a progress dialog and runs ProgressWaiter on a new
 * thread, which leads to RecordingStarter, RecordingCallback and UploadStarter. Otherwise
 * openTwiddleInBackground posts a processing notification and runs BackgroundWaiter, which reports
 * through notifications. The message, ready and upload-progress notifications all go to channel
 * "twiddle_push" under id 0, so each replaces the one shown before it.
 */
package com.braritia.twiddle.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.braritia.twiddle.R;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.braritia.twiddle.dialogs.TwiddleProgressDialog;
import com.braritia.twiddle.util.UiUtils;

public class NotificationHelper {
    /**
     * A single static builder that is created on the first progress update and then reused. Later
     * updates change its fields rather than building a new notification.
     */
    static NotificationCompat.Builder uploadNotification;

    /**
     * Chooses between the dialog path and the notification path in openTwiddle.
     */
    public static final Boolean DEBUG = false;

    static void notifyTwiddle(Context context, String message) {
        showNotification(context, message);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every call share one pending intent and
     * overwrite its extras. The action and the content intent therefore both carry the latest
     * twiddle id.
     */
    private static PendingIntent createOpenIntent(Context context, String twiddleId){
        Intent resultIntent = new Intent(context.getApplicationContext(), FeedlineActivity.class);
        resultIntent.putExtra("twiddle_id", twiddleId);
        resultIntent.putExtra("feedline", false);
        return PendingIntent.getActivity(context.getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void showNotification(Context context, String message) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        context.getApplicationContext(), "twiddle_push")
                        .setContentText(message)
                        .setVibrate(new long[]{100, 100, 100, 100})
                        .setContentTitle("Twiddle")
                        .setColor(context.getResources().getColor(R.color.colorAccent))
                        .setSmallIcon(R.drawable.ic_videocam_white_36dp);

        Notification notification = mBuilder.build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is shared with the ready and progress notifications, so this message replaces
        // whichever of them is showing.
        notificationManager.notify(0, notification);
    }

    static void showTwiddleReadyNotification(Context context, String twiddleId){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        context.getApplicationContext(), "twiddle_push")
                        .setContentText("Your Twiddle is ready. Click to view it!")
                        .setContentTitle("Twiddle")
                        .setColor(context.getResources().getColor(R.color.colorAccent))
                        .setSmallIcon(R.drawable.ic_videocam_white_36dp)
                        .setVibrate(new long[]{100, 100, 100, 100})
                        .addAction(0, "Share", createOpenIntent(context, twiddleId));

        // A tap on the notification body opens the same FeedlineActivity intent as the "Share"
        // action.
        mBuilder.setContentIntent(createOpenIntent(context, twiddleId));

        Notification notification = mBuilder.build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification);
    }

    /**
     * The progress bar's maximum is 100, so progress is expected as a percent from 0 to 100.
     */
    static void showUploadProgress(Context context, int progress){
        if (uploadNotification == null ) {
            uploadNotification = new NotificationCompat.Builder(context, "twiddle_push");
        }

        // Each setter overwrites the value left from the previous update, so the bar moves forward
        // on the same builder.
        uploadNotification.setContentText(context.getString(R.string.twiddle_uploading))
                .setContentTitle("Twiddle")
                .setColor(context.getResources().getColor(R.color.colorAccent))
                .setSmallIcon(R.drawable.ic_videocam_white_36dp)
                .setProgress(100, progress, false);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, uploadNotification.build());
    }

    private static void showProcessingNotification(Context context){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "twiddle_push");
        // setProgress(0, 0, true) shows an indeterminate bar, because no percentage is known while
        // processing.
        mBuilder.setProgress(0, 0, true)
                .setContentText(context.getString(R.string.getting_twiddle_ready))
                .setContentTitle("Twiddle")
                .setColor(context.getResources().getColor(R.color.colorAccent))
                .setSmallIcon(R.drawable.ic_videocam_white_36dp)
                .setVibrate(new long[]{100, 100, 100, 100})
        ;

        Notification notification = mBuilder.build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A separate id keeps this notification from being replaced by the id-0 notifications this
        // class posts.
        notificationManager.notify(952816, notification);
    }


    public static void openTwiddle(Bundle bundle, Uri uri, Activity activity){
        if( DEBUG ) {
            NotificationHelper.openTwiddleInBackground(activity.getApplication(), bundle, uri);
        } else {
            TwiddleProgressDialog dialog = UiUtils.showProgressDialog(activity,
                    activity.getString(R.string.please_wait),
                    activity.getString(R.string.getting_twiddle_ready));

            // new Handler() binds to the calling thread's Looper, so openTwiddle must run on a
            // thread that has one. The waiter later posts RecordingStarter back to this thread.
            Handler handler = new Handler();
            // The wait runs on its own thread because ProgressWaiter blocks on the mix lock until
            // the audio mix ends.
            Thread thread = new Thread(new ProgressWaiter(handler, dialog, activity, uri, bundle));
            thread.start();
        }
    }

    static void openTwiddleInBackground(Context context, Bundle bundle, Uri uri) {
        showProcessingNotification(context);
        // As in openTwiddle, the handler belongs to the caller's thread, and BackgroundWaiter
        // posts the export back to that thread after its blocking wait.
        Handler handler = new Handler();
        Thread thread = new Thread(new BackgroundWaiter(handler, context, uri, bundle));
        thread.start();
    }
}
