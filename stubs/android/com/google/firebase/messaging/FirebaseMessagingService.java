// Stand-in for Firebase Cloud Messaging's service (the published AAR has no c(f02) / d(String)
// hooks, and the push transport cannot be had here): onStartCommand hands what the transport
// delivers to the hooks, a new token to d and any other push to c.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import unnamed.f02;

public abstract class FirebaseMessagingService extends Service {
    public void c(f02 message) {
    }

    public void d(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            d(intent.getStringExtra("token"));
        } else {
            Bundle extras = intent.getExtras();
            c(new f02(extras != null ? extras : new Bundle()));
        }
        return START_NOT_STICKY;
    }
}
