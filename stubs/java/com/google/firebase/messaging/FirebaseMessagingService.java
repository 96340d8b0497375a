/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, which no registry
 * here serves): the app's push service, to which the push service hands this install's token when the app first
 * starts (onNewToken) and each message it receives for this install. There is no push server; the start
 * (stubs/host/.../Start.java) plays it: it hands on the token and what the backend stand-in pushes. Called members
 * only.
 */
package com.google.firebase.messaging;

import android.app.Service;

public abstract class FirebaseMessagingService extends Service {

    /** This install's push token, new to the app. */
    public void onNewToken(String token) {
    }

    /** A message for this install. */
    public void onMessageReceived(RemoteMessage message) {
    }
}
