/*
 * A WorkManager job that posts one invite notification and records that it did so. doWork calls
 * showInviteNotification and then reports success. The notification uses the "twiddle" channel,
 * which is registered on Android O and later, and a tap on it opens DummyInviteActivity. After the
 * notification is posted, a preference keyed by "INVITE_" plus the input data's "reason" is set to
 * "1".
 */
package com.braritia.twiddle.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.braritia.twiddle.R;
import com.braritia.twiddle.activities.DummyInviteActivity;
import com.braritia.twiddle.util.AppUtils;

public class InviteWorker extends Worker {

    public InviteWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }


    private void showInviteNotification() {
        Intent intent = new Intent(getApplicationContext(), DummyInviteActivity.class);
        // The intent is started from the application context rather than an activity, so Android
        // requires it to open in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "twiddle");
        notificationBuilder.setContentTitle(getApplicationContext().getString(R.string.invite_friends_notification_title));
        notificationBuilder.setContentText(getApplicationContext().getString(R.string.invite_friends_notification));
        notificationBuilder.setSmallIcon(R.drawable.ic_videocam_white_36dp);

        notificationBuilder.setChannelId("twiddle");
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle());
        notificationBuilder.setAutoCancel(true);

        // Request code 0 with FLAG_UPDATE_CURRENT means a later call reuses the same pending
        // intent and replaces its extras instead of adding a second one.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("twiddle");
        }

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // On O and later a notification posted to a channel that does not exist is not shown, so
        // the channel is registered first. Registering an existing id again does not create a
        // duplicate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("twiddle", "Twiddle", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 1 means a second invite replaces the first rather than stacking under it.
        notificationManager.notify(1, notificationBuilder.build());

        // When the input data has no "reason", getString returns null and the key becomes
        // "INVITE_null".
        String key = "INVITE_" + this.getInputData().getString("reason");
        AppUtils.setPreference(getApplicationContext(), key, "1");
    }

    @Override
    public ListenableWorker.Result doWork() {
        showInviteNotification();
        return ListenableWorker.Result.success();
    }
}
