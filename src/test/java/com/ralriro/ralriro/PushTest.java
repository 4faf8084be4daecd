/*
 * Signs in the seeded applicant, starts the app and checks that the device's messaging token
 * reached both Globals and saved data. It then hands a data message straight to the messaging
 * service, reads the notification it posted from the NotificationManager shadow, and starts the
 * notification's saved intent to check that it opens the user settings page.
 */
package com.ralriro.ralriro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.ralriro.ralriro.Notifications.notificationsMessagingService;
import com.ralriro.ralriro.UserProfile.UserSettings;
import com.ralriro.ralriro.Utils.DataFunctions;
import com.ralriro.ralriro.Utils.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push: the device's token is registered at the start, a message shows a notification, and tapping it opens its page. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void messageShowsNotificationThatOpensItsPage() throws Exception {
        App.signIn("applicant@example.com", "applicant123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        app.follow(30000);
        // The token reported by FirebaseInstanceId must equal the one the app holds in Globals
        // after the start.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Globals.deviceToken);
        // It must also be persisted under the "deviceToken" key, not just held in memory.
        assertEquals(Globals.deviceToken, DataFunctions.getString("deviceToken"));

        Bundle data = new Bundle();
        data.putString("title", "Your settings");
        data.putString("body", "Please check your e-mail address");
        data.putString("notificationID", "77");
        data.putString("click_action", "https://localhost/UserSettings");
        // setupService creates the service, and onMessageReceived is then called directly with a
        // message built from the data bundle, as delivery would do.
        Robolectric.setupService(notificationsMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read under id 0, so it is posted with that id and not with the
        // notificationID in the data.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Your settings", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Please check your e-mail address", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The channel named by the notification must exist in the manager.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));

        // getSavedIntent returns the Intent the PendingIntent wraps, which is then started as the
        // tap would start it.
        app.start(shadowOf(shown.contentIntent).getSavedIntent());
        FragmentActivity flow = (FragmentActivity) app.follow(30000);
        assertTrue(App.idle(() -> App.fragment(flow, UserSettings.class) != null, 10000));
        // Once the page has opened, the pending notification data in Globals is cleared.
        assertNull(Globals.notificationModel);
    }
}
