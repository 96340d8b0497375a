/*
 * Checks under Robolectric how the messaging service reacts to a new push token and to incoming
 * messages. Messages are fed by calling onMessageReceived directly, with a bundle that holds the
 * payload under "json". An SOS from another driver must start AlertActivity, while a plain message
 * only posts a notification. The SOS test then follows the alert screen through its Play services
 * connection and its destruction, to check that it lets go of its GPS listener and leaves no
 * scheduled work.
 */
package com.example.bentel.taxiapp.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.example.bentel.taxiapp.R;

import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.model.NotificationAlertModel;
import com.example.bentel.taxiapp.stubs.PlayServices;
import com.example.bentel.taxiapp.stubs.Start;
import com.example.bentel.taxiapp.stubs.TaxiServer;
import com.example.bentel.taxiapp.view.activities.AlertActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FirebaseIdServiceTest {

    @Test
    public void pushTokenIsKeptForSignInAndTheServiceStops() {
        // startCommand drives the service as the system would after create; idling the main looper
        // then runs whatever the service posted.
        FirebaseIdService service = Robolectric.buildService(FirebaseIdService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();

        // The token is read back through a new Globalsession on the service's context and must not
        // be empty.
        assertFalse(new Globalsession(service).GetToken().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * The service is only created, not started, and the message arrives by a direct call, so all
     * its work happens inside onMessageReceived or is posted from there.
     */
    private FirebaseIdService receive(String json) {
        Bundle data = new Bundle();
        data.putString("json", json);
        FirebaseIdService service = Robolectric.buildService(FirebaseIdService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return service;
    }

    @Test
    public void anotherDriversSosOpensTheAlertWithWhoAndWhereAndClosedItFollowsNothing() throws Exception {
        TaxiServer server = TaxiServer.start();
        Start.phone();
        TaxiServer.Driver other = server.driver("nueva@example.com");
        // The SOS comes from a second driver created on the server for this test, so the alert
        // must show that driver's name and position.
        Intent opened = shadowOf(receive(server.sosFrom(other.email))).getNextStartedActivity();

        assertEquals(AlertActivity.class.getName(), opened.getComponent().getClassName());
        // The payload reaches the screen as a JSON extra; its coordinates arrive as strings and
        // are parsed before being compared within 1e-9.
        NotificationAlertModel alert = new Gson().fromJson(opened.getStringExtra("json"), NotificationAlertModel.class);
        assertEquals(other.lat, Double.parseDouble(alert.lat), 1e-9);
        assertEquals(other.lon, Double.parseDouble(alert.lon), 1e-9);
        // setup drives the screen through create, start and resume, so its views are filled from
        // the intent before they are read.
        ActivityController<AlertActivity> shown = Robolectric.buildActivity(AlertActivity.class, opened).setup();
        AlertActivity screen = shown.get();
        assertEquals(other.fullname, ((TextView) screen.findViewById(R.id.act_user_name_travel_1)).getText().toString());

        ShadowLocationManager gps = shadowOf(screen.getSystemService(LocationManager.class));
        int listening = gps.getLocationUpdateListeners().size();
        PlayServices.serve(screen); // its client connects: it follows the GPS and starts its marker loop
        assertEquals(listening + 1, gps.getLocationUpdateListeners().size());
        shown.pause().stop().destroy();
        // Fifteen seconds of looper time let any posts still pending from the screen run, so a
        // loop that kept rescheduling itself would still show up below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(listening, gps.getLocationUpdateListeners().size());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // its loop ended too
    }

    @Test
    public void aPlainMessageIsNotified() {
        // A payment message: its msg text must become the notification's content, and no screen
        // may start.
        FirebaseIdService service = receive("{\"msg\":\"Recibimos tu pago de $150\",\"referencia\":\"R1\",\"tipo\":\"pago\"}");

        Notification shown = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Recibimos tu pago de $150", shadowOf(shown).getContentText());
        assertEquals(null, shadowOf(service).getNextStartedActivity());
    }
}
