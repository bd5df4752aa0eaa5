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

/**
 * Work that posts the invite notification and then stores "1" under a key for the given "reason"
 * input.
 */
public class InviteWorker extends Worker {

    public InviteWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }


    private void showInviteNotification() {
        Intent intent = new Intent(a(), DummyInviteActivity.class);
        // Needed because the activity is started from outside an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(a(), "twiddle");
        notificationBuilder.b(a().getString(R.string.invite_friends_notification_title));
        notificationBuilder.a((CharSequence) a().getString(R.string.invite_friends_notification));
        notificationBuilder.e(R.drawable.ic_videocam_white_36dp);

        notificationBuilder.a("twiddle");
        notificationBuilder.a(new NotificationCompat.c_2());
        notificationBuilder.a(true);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every post and
        // refreshes its extras.
        notificationBuilder.a(PendingIntent.getActivity(a(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.a("twiddle");
        }

        NotificationManager notificationManager =
                (NotificationManager) a().getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification is only shown if its channel exists. Creating a channel
        // that already exists does not create a duplicate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("twiddle", "Twiddle", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 1 makes a new invite notification replace an earlier one instead of
        // stacking.
        notificationManager.notify(1, notificationBuilder.a());

        // One key per reason, so each reason is recorded separately.
        String key = "INVITE_" + this.d().a("reason");
        AppUtils.setPreference(a(), key, "1");
    }

    @Override
    public ListenableWorker.Result k() {
        showInviteNotification();
        return ListenableWorker.Result.c();
    }
}
