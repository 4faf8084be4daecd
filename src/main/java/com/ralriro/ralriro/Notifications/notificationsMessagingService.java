/*
 * Turns each incoming Firebase data message into a system notification and logs it to analytics.
 * onMessageReceived logs first, then builds a NotificationModel from the data keys title,
 * notificationID, body, buttonText, click_action and sound. The model is stored in
 * Globals.notificationModel, and the notification it posts opens SplashActivity with the original
 * message as an extra. logMessage is public and static and appends a suffix to its event name;
 * notificationToBundle copies the same keys, blanking missing ones, plus the raw map.
 */
package com.ralriro.ralriro.Notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Models.NotificationModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.activities.SplashActivity;

import java.util.Map;

public class notificationsMessagingService extends FirebaseMessagingService {
    /**
     * Serves both as the intent extra key that carries the RemoteMessage and as the notification
     * channel id on Android 8 and later.
     */
    public static final String NOTIFICATION_KEY = "notification";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        logMessage(remoteMessage, "");
        sendNotification(remoteMessage);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        NotificationModel model = new NotificationModel();
        String title = remoteMessage.getData().get("title");
        model.notificationID = remoteMessage.getData().get("notificationID");
        // Only a non-empty title replaces the model's default title; body and button text are
        // copied as they are, null included.
        if (!GuiFunctions.IsNullOrEmptyString(title)) {
            model.title = title;
        }
        model.message = remoteMessage.getData().get("body");
        model.buttonText = remoteMessage.getData().get("buttonText");
        model.redirectTo = remoteMessage.getData().get("click_action");
        // Lowercased for routing, so "Chat" becomes "chat"; an empty or missing value becomes
        // null.
        model.redirectTo = GuiFunctions.IsNullOrEmptyString(model.redirectTo) ? null : model.redirectTo.toLowerCase();
        // parseBoolean gives false for a missing key and for any text other than a
        // case-insensitive "true".
        model.sound = Boolean.parseBoolean(remoteMessage.getData().get("sound"));
        // Stored globally so the activity opened by the tap can read the parsed model; each later
        // message overwrites it.
        Globals.notificationModel = model;
        Intent intent = new Intent(Globals.appContext, SplashActivity.class);
        intent.putExtra(NOTIFICATION_KEY, remoteMessage);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are replaced by the latest message; FLAG_ONE_SHOT lets it
        // fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(Globals.appContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle()
                .bigText(model.message);

        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext())
                .setOnlyAlertOnce(true)
                .setContentTitle(model.title)
                .setContentText(model.message)
                .setStyle(bigTextStyle)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ralriro_white_logo)
                .setContentIntent(pendingIntent);

        if (model.sound) {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder.setSound(soundUri);
        }

        notificationBuilder.setTicker(model.title);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 on, a notification is shown only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_KEY, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            notificationBuilder.setChannelId(NOTIFICATION_KEY);
        }
        // Every notification uses id 0, so a new message replaces the one still shown instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    public static void logMessage(RemoteMessage remoteMessage, String extraEventInfo) {
        if (GuiFunctions.IsNullOrEmptyString(remoteMessage.getData().toString())) {
            // Empty data is logged with a null bundle under its own event name instead of the
            // messageReceived one.
            AnalyticsManager.getInstance().logPushNotification(null, "emptyNotificationReceived");

            return;
        }

        AnalyticsManager.getInstance().logPushNotification(notificationToBundle(remoteMessage), "messageReceived" + extraEventInfo);
    }

    private static Bundle notificationToBundle(RemoteMessage remoteMessage) {
        Bundle result = new Bundle();
        Map<String, String> data = remoteMessage.getData();

        result.putString("title", returnEmptyOrString(data.get("title")));
        result.putString("notificationID", returnEmptyOrString(data.get("notificationID")));
        result.putString("body", returnEmptyOrString(data.get("body")));
        result.putString("buttonText", returnEmptyOrString(data.get("buttonText")));
        result.putString("click_action", returnEmptyOrString(data.get("click_action")));
        result.putString("sound", returnEmptyOrString(data.get("sound")));
        // The whole map's text is kept too, so keys outside the six above still reach analytics.
        result.putString("raw", data.toString());

        return result;
    }

    /**
     * Turns null into the empty string so each of the six keys is always present in the bundle.
     */
    private static String returnEmptyOrString(String str) {
        return GuiFunctions.IsNullOrEmptyString(str) ? "" : str;
    }
}
