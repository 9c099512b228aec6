// Stand-in for Firebase Cloud Messaging's service base class: a plain Service that registers itself
// with the FirebaseMessaging stand-in while it exists, so messages and new tokens reach
// onMessageReceived / onNewToken on the main thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessagingService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.init(this);
        // Unlike Firebase's service, which the library starts by intent per message, this one
        // receives only while created.
        FirebaseMessaging.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        FirebaseMessaging.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
