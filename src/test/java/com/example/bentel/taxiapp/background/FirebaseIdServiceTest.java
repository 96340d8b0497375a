package com.example.bentel.taxiapp.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.example.bentel.taxiapp.R;

import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.model.NotificationAlertModel;
import com.example.bentel.taxiapp.stubs.TaxiServer;
import com.example.bentel.taxiapp.view.activities.AlertActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseIdServiceTest {

    @Test
    public void pushTokenIsKeptForSignInAndTheServiceStops() {
        FirebaseIdService service = Robolectric.buildService(FirebaseIdService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new Globalsession(service).GetToken().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private FirebaseIdService receive(String json) {
        Bundle data = new Bundle();
        data.putString("json", json);
        FirebaseIdService service = Robolectric.buildService(FirebaseIdService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return service;
    }

    @Test
    public void anotherDriversSosOpensTheAlertWithWhoAndWhere() {
        TaxiServer server = TaxiServer.start();
        TaxiServer.Driver other = server.driver("nueva@example.com");
        Intent opened = shadowOf(receive(server.sosFrom(other.email))).getNextStartedActivity();

        assertEquals(AlertActivity.class.getName(), opened.getComponent().getClassName());
        NotificationAlertModel alert = new Gson().fromJson(opened.getStringExtra("json"), NotificationAlertModel.class);
        assertEquals(other.lat, Double.parseDouble(alert.lat), 1e-9);
        assertEquals(other.lon, Double.parseDouble(alert.lon), 1e-9);
        AlertActivity screen = Robolectric.buildActivity(AlertActivity.class, opened).setup().get();
        assertEquals(other.fullname, ((TextView) screen.findViewById(R.id.act_user_name_travel_1)).getText().toString());
    }

    @Test
    public void aPlainMessageIsNotified() {
        FirebaseIdService service = receive("{\"msg\":\"Recibimos tu pago de $150\",\"referencia\":\"R1\",\"tipo\":\"pago\"}");

        Notification shown = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Recibimos tu pago de $150", shadowOf(shown).getContentText());
        assertEquals(null, shadowOf(service).getNextStartedActivity());
    }
}
