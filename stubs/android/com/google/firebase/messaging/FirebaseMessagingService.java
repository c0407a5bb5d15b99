/*
 * Stand-in for Firebase Cloud Messaging's service base class (an outside push service). The push
 * host starts the app's service and hands it each message of a subscribed topic through
 * onMessageReceived; here a test starts the service under Robolectric and hands the message itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
