/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging, which no registry here serves):
 * a push message, its data the key/value pairs the sender put in. Called members only.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Every key is kept, with a non-string value as null, unlike Firebase, which leaves out its
     * reserved keys such as from, and non-string values.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            data.put(key, bundle.getString(key));
        }
        return data;
    }
}
