/*
 * Fetches the Firebase instance-ID token and registers it with the server. registerDevice posts
 * its work to the main looper, so any thread can call it. The old token is sent to the server
 * along with the new one. The new token is then stored in Globals and saved under the key
 * "deviceToken".
 */
package com.ralriro.ralriro.Notifications;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralriro.ralriro.Server.AccountWrapper;
import com.ralriro.ralriro.Utils.DataFunctions;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class notificationsFunctions {
    public static String deviceType = "Android";

    public static String getDeviceToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    public static void registerDevice() {
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Read before setDeviceToken overwrites it, so the server can be told which
                    // token is being replaced.
                    String oldDeviceToken = Globals.deviceToken;
                    String deviceToken = getDeviceToken();

                    // A null or empty token skips registration and leaves the stored token
                    // unchanged.
                    if (!GuiFunctions.IsNullOrEmptyString(deviceToken)) {
                        Globals.setDeviceToken(deviceToken);

                        AccountWrapper.registerDevice(Globals.deviceToken, notificationsFunctions.deviceType, oldDeviceToken);
                        DataFunctions.saveData("deviceToken", Globals.deviceToken);
                    }
                }
            });
        } catch (Exception e) {
            Globals.reportError(e);
        }
    }
}
