package com.example.bentel.taxiapp.background;

import android.content.Intent;
import android.os.IBinder;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.utils.NotificationService;
import com.example.bentel.taxiapp.model.NotificationAlertModel;
import com.example.bentel.taxiapp.model.NotificationModel;
import com.example.bentel.taxiapp.view.activities.AlertActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

/**
 * The push service. Started, it obtains the push token of this install and keeps it in the session,
 * where sign-in reads it; then stops. A push carries its payload as "json": another driver's alert
 * (Alerta set) opens AlertActivity with it, any other message is shown as a notification.
 */
public class FirebaseIdService extends FirebaseMessagingService {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The token arrives in a later callback, so the service stays started until it comes back.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                onNewToken(task.getResult());
            }
            // Stops only this start, by its id, whether or not the token came; a start delivered
            // in the meantime keeps the service running.
            stopSelf(startId);
        });
        // Not restarted if killed; the token is fetched again on the next start.
        return START_NOT_STICKY;
    }

    /**
     * Firebase also calls this when the token changes, so the session always holds the latest one.
     */
    public void onNewToken(String token) {
        new Globalsession(this).SetToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String json = message.getData().get("json");
        // The payload is parsed twice: first only to tell an alert by its Alerta field, then as a
        // NotificationModel.
        if (new Gson().fromJson(json, NotificationAlertModel.class).Alerta != null) {
            // A service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            startActivity(new Intent(this, AlertActivity.class).putExtra("json", json).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        NotificationModel notification = new Gson().fromJson(json, NotificationModel.class);
        NotificationService notifications = NotificationService.getInstance(getApplicationContext());
        notifications.notify(NotificationService.TODO_NOTIFICATION, notifications.createBasicNotification("RideNow",
                getString(R.string.app_name), notification.msg, NotificationService.MAIN_CHANNEL_ID).setSmallIcon(R.drawable.ic_yabu));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
