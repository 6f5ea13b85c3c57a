// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not rebuilt here): no push
// server is reached; the host delivers a token or a message by calling these methods on the
// service itself. Both do nothing unless overridden.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
