/*
 * Re-registers the device with the server each time Firebase refreshes the instance-ID token.
 */
package com.ralriro.ralriro.Notifications;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class notificationsInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        notificationsFunctions.registerDevice();
    }
}
