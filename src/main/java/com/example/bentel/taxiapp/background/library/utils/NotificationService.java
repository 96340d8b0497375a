/*
 * Wraps a Context to register one low-importance notification channel and to build and post simple
 * notifications on it. getInstance caches one instance built from the first context given. The
 * constructor registers the channel, so construction needs API 26 (O), where NotificationChannel
 * exists. The NotificationManager is fetched once and kept in a static field.
 */
package com.example.bentel.taxiapp.background.library.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.example.bentel.taxiapp.R;

public class NotificationService extends ContextWrapper {
    public static final String MAIN_CHANNEL_ID = "pi";
    public static final String MAIN_CHANNEL_NAME = "pi-Status";
    private static NotificationService instance;
    public static int TODO_NOTIFICATION = 4016;


    private static NotificationManager manager;

    /**
     * Later calls return the first instance, whatever context they pass.
     */
    public static NotificationService getInstance(Context context) {
        if (instance == null)
            instance = new NotificationService(context);
        return instance;
    }

    public NotificationService(Context base) {
        super(base);
        Resources res = getResources();
        NotificationChannel main_channel = new NotificationChannel(MAIN_CHANNEL_ID,
                MAIN_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);

        // Configure the notification channel.
        main_channel.setLightColor(res.getColor(R.color.colorFFB74D));
        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
        main_channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = getManager();
        // Creating a channel whose ID already exists does not duplicate it, so repeated
        // construction leaves a single "pi" channel.
        manager.createNotificationChannel(main_channel);
    }

    public NotificationManager getManager() {
        // Fetched on first use, then reused by every instance.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public Notification.Builder createBasicNotification(String ticker, String title, String body, String channel) {



        // channel must be an already registered ID, such as MAIN_CHANNEL_ID. setAutoCancel(true)
        // removes the notification when the user taps it.
        return new Notification.Builder(getApplicationContext(), channel)
                .setContentTitle(title)
                .setContentText(body)
                .setTicker(ticker)
                .setAutoCancel(true);
    }

    public void notify(int id, Notification.Builder nb) {
        getManager().notify(id, nb.build());
    }



}
