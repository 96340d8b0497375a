/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging, which no registry here
 * serves): getToken() gives this install's push registration token. There is no push server to register
 * with, so the token is a random id, made once and kept (the start's new process after the app's exit keeps it, as
 * an install does). Called members only.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Always a completed task with a random id, unlike Firebase, whose token comes from its
     * servers and may fail.
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
