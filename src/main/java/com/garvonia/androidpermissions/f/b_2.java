package com.garvonia.androidpermissions.f;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class b_2 {

    private final Context a;
    private final NotificationManager b;

    public b_2(Context context) {
        this(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private b_2(Context context, NotificationManager notificationManager) {
        this.a = context;
        this.b = notificationManager;
    }

    public void a(String requestingPackage, int resultCode, Notification notification) {
        b.notify(requestingPackage, resultCode, notification);
    }

    public Notification a(String title, String body, Intent intent, PendingIntent onCancel) {
        PendingIntent onClick = PendingIntent.getActivity(a, body.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notify = new NotificationCompat.Builder(a, "android-permissions")
                .setContentTitle(title)
                .setContentText((CharSequence) body)
                .setAutoCancel(true)
                .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                .setContentIntent(onClick)
                .setDeleteIntent(onCancel);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(notify);
        style.bigText(body);
        style.setBigContentTitle(title);
        return style.build();
    }
}
