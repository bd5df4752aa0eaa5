/*
 * Builds and posts the notifications used around a permission request. buildNotification() wraps
 * the given intent in a PendingIntent that opens it on a tap, sets the given cancel intent for a
 * dismissal, and expands the body with BigTextStyle; post() hands the result to the system
 * NotificationManager.
 */
package com.garvonia.androidpermissions;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class PermissionNotifier {

    private final Context context;
    private final NotificationManager notificationManager;

    public PermissionNotifier(Context context) {
        this(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private PermissionNotifier(Context context, NotificationManager notificationManager) {
        this.context = context;
        this.notificationManager = notificationManager;
    }

    public void post(String requestingPackage, int resultCode, Notification notification) {
        // The tag and id together identify the notification, so posting again with the same
        // package and result code replaces the earlier one.
        notificationManager.notify(requestingPackage, resultCode, notification);
    }

    public Notification buildNotification(String title, String body, Intent intent, PendingIntent onCancel) {
        // The request code comes from the body text, so requests with different bodies get
        // separate PendingIntents; FLAG_ONE_SHOT lets each be sent only once.
        PendingIntent onClick = PendingIntent.getActivity(context, body.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notify = new NotificationCompat.Builder(context, "android-permissions")
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                .setContentIntent(onClick)
                .setDeleteIntent(onCancel);

        // The style is attached to the builder, and build() returns the builder's notification
        // with the big-text layout applied.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(notify);
        style.bigText(body);
        style.setBigContentTitle(title);
        return style.build();
    }
}
