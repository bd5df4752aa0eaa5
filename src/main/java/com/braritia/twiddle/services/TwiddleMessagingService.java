/*
 * A Firebase Cloud Messaging service that handles incoming pushes and token changes. A message
 * with a notification payload is turned into a local notification: the icon URL is downloaded as
 * the large icon, and a tap opens SplashScreen with every data entry as an extra. Messages without
 * that payload are not posted as notifications. onNewToken saves the token in preferences and,
 * when the user is not anonymous, replaces the old token with the new one in the database.
 * createNotificationChannels registers the chat and general channels on Android O and later.
 */
package com.braritia.twiddle.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonParser;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.activities.SplashScreen;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.util.AppUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TwiddleMessagingService extends FirebaseMessagingService {

    static {
        new HashMap<>();
    }

    /**
     * Starts at 1 and goes up by one for each posted notification, so pushes do not replace one
     * another. It starts again from 1 whenever a new service instance is created.
     */
    int notificationId = 1;

    public TwiddleMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // When remoteMessage.getNotification() is null, only the "message" and "sendbird" data
        // entries are read and no notification is posted here.
        if( remoteMessage.getNotification() == null ) {

            String url = remoteMessage.getData().get("message");
            String sendbirdMessage = remoteMessage.getData().get("sendbird");

            if (sendbirdMessage != null)
                showMessage(url, new JsonParser().parse(sendbirdMessage));
            return;
        }

        // The icon is fetched synchronously before the notification is built. Any failure, such as
        // a missing or malformed icon URL, is caught, and the notification is then posted without
        // a large icon.
        Bitmap bmImageLarge = null;
        try {
            URL url = new URL(remoteMessage.getNotification().getIcon());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bmImageLarge = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            // The download error is reported to Crashlytics and is not shown to the user.
            com.crashlytics.android.Crashlytics.logException(e);
            e.printStackTrace();
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "twiddle");
        notificationBuilder.setContentTitle(remoteMessage.getNotification().getTitle());
        notificationBuilder.setContentText(remoteMessage.getNotification().getBody());
        notificationBuilder.setSmallIcon(R.drawable.baseline_videocam_white_24);

        // createContentIntent reads notificationId before it is incremented below, so the request
        // code and the notification id are the same number.
        notificationBuilder.setContentIntent(createContentIntent(remoteMessage.getData()));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorAccent));

        // On O and later the channel id comes from a string resource and replaces the "twiddle" id
        // passed to the builder's constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(getApplicationContext().getString(R.string.default_notification_channel_id));
        }

        if (bmImageLarge != null) {
            notificationBuilder.setLargeIcon(bmImageLarge);
        }

        NotificationManagerCompat.from(this).notify(notificationId++, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // A null token leaves the stored preference and the database unchanged.
        if (token == null) {
            return;
        }

        // The previous token must be read before the next line overwrites it, or it could not be
        // removed from the database.
        String oldToken = AppUtils.getPreferenceOrEmpty(getApplicationContext(), "notificationToken");

        AppUtils.setPreference(getApplicationContext(), "notificationToken", token);

        // The token is saved locally even for an anonymous user, but only a user that is not
        // anonymous gets database entries.
        if (TwiddleApp.isAnonymous())
            return;

        String uid = TwiddleApp.getAuth().getCurrentUser().getUid();

        // On the first token the stored value is empty, so there is nothing to remove and only the
        // add runs.
        if (!TextUtils.isEmpty(oldToken))
            DatabaseUtilities.removeNotificationToken(uid, oldToken);

        DatabaseUtilities.addNotificationToken(token, uid);
    }

    /**
     * Must be called before notifications are posted to "twiddle_messaging" or "twiddle_push" on O
     * and later. Chat uses high importance so it can alert, and general notifications use default
     * importance. Both channels get the same vibration pattern but different light colors.
     */
    public static void createNotificationChannels(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager == null) {
                return;
            }

            NotificationChannel channelMessaging = new NotificationChannel("twiddle_messaging", "Twiddle Chat", NotificationManager.IMPORTANCE_HIGH);
            channelMessaging.enableLights(true);
            channelMessaging.setLightColor(Color.GREEN);

            channelMessaging.enableVibration(true);

            channelMessaging.setVibrationPattern(new long[]{100, 100, 100, 100});

            notificationManager.createNotificationChannel(channelMessaging);

            NotificationChannel channelPush = new NotificationChannel("twiddle_push", "Twiddle General Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            channelPush.enableLights(true);
            channelPush.setLightColor(Color.BLUE);

            channelPush.enableVibration(true);

            channelPush.setVibrationPattern(new long[]{100, 100, 100, 100});

            notificationManager.createNotificationChannel(channelPush);
        }
    }

    private void showMessage(String url, com.google.gson.JsonElement sendbirdMessage) {
        TwiddleApp.isAnonymous();
    }

    private PendingIntent createContentIntent(Map<String, String> data) {
        Intent intent = new Intent(this, SplashScreen.class);

        // Every data entry is copied as a string extra so SplashScreen receives the push payload.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        // This is put after the data entries, so it overrides any data entry that is also named
        // "notification".
        intent.putExtra("notification", true);

        // CLEAR_TASK with NEW_TASK removes the app's existing task, so SplashScreen starts as the
        // root of a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The request code is the id the notification is posted under, so each notification
        // keeps its own extras.
        return PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
