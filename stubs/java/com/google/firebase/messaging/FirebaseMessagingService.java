/*
 * Stand-in for Firebase's FirebaseMessagingService (the served Firebase is built on AndroidX and
 * needs Google's servers): the Service base whose onMessageReceived hears each push message.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
