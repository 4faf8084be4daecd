// Stand-in for Firebase's instance id service: a plain Service whose onTokenRefresh the app
// overrides; the stand-in token never changes, so it is not called here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
