package com.example.bentel.taxiapp.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.bentel.taxiapp.background.library.Globalsession;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Obtains the push token of this install and keeps it in the session, where sign-in reads it; then
 * stops.
 */
public class FirebaseIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                onNewToken(task.getResult());
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
        new Globalsession(this).SetToken(token);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
