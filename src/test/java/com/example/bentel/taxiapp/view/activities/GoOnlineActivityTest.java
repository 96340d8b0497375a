/*
 * Before each test, signs the driver in through LoginActivity and opens GoOnlineActivity. The
 * tests then drive its ride steps, going offline, the no-connection banner, the navigation markers
 * and shutdown against a local TaxiServer. tick hands the screen one filtered location and waits
 * for its sendTrackin flag. request ticks, has the server offer a ride, ticks again and checks
 * that the offer is shown. step runs a tap and waits until the session's tracker status reaches
 * the expected state, so each later check of the server's ride status follows a finished round
 * trip.
 */
package com.example.bentel.taxiapp.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.stubs.PlayServices;
import com.example.bentel.taxiapp.stubs.Start;
import com.example.bentel.taxiapp.stubs.TaxiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Locale;

/** The online screen's ride steps against the backend stand-in: each position tick is what the screen's timer sends. */
@RunWith(RobolectricTestRunner.class)
public class GoOnlineActivityTest {

    private final TaxiServer server = TaxiServer.start();
    private final Globalsession session = new Globalsession(RuntimeEnvironment.getApplication());
    private ActivityController<GoOnlineActivity> controller;
    private GoOnlineActivity screen;

    @Before
    public void online() throws Exception {
        Start.phone();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.act_login_email)).setText("conductor@example.com");
        ((EditText) login.findViewById(R.id.act_login_password)).setText("taxi1234");
        login.login(null);
        // Waits until the session reports a completed login, so the online screen opens as a
        // signed-in driver.
        Start.until(session::Loggin);
        controller = Robolectric.buildActivity(GoOnlineActivity.class).setup();
        screen = controller.get();
    }

    /** The phone's GPS gives this fix; once the map is ready it reaches the screen through its Kalman filter. */
    private void gps(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The simulated location goes to the GPS listeners registered on the location manager, and
        // idling the main looper lets their callbacks run.
        shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ten seconds pass, and the answers of what was sent in them arrive. */
    private static void settle() throws InterruptedException {
        // Each of ten steps advances the main looper's clock by one second and then sleeps 100 ms
        // of real time so background answers can arrive: 10 s of looper time in about 1 s of real
        // time.
        for (int s = 0; s < 10; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        Start.until(() -> true);
    }

    private static String marker(String title, double lat, double lon) {
        // Locale.ROOT keeps the decimal point a dot under any default locale, and five places
        // match how a coordinate such as 19.04 prints, as 19.04000.
        return String.format(Locale.ROOT, "marker %s at %.5f,%.5f", title, lat, lon);
    }

    private void tick() {
        Location fix = new Location("kalman");
        fix.setLatitude(19.0433);
        fix.setLongitude(-98.2019);
        screen.sendNewLocation(fix, true);
        // Waits until the screen has set sendTrackin after handling the location.
        Start.until(() -> screen.sendTrackin);
    }

    private String request() {
        tick();
        String ride = server.requestRide("conductor@example.com");
        // The second tick carries the server's new offer back to the screen.
        tick();
        assertEquals(View.VISIBLE, screen.nueServicio.getVisibility());
        assertEquals(server.ride(ride).client.fullname, screen.NameUserTravel.getText().toString());
        assertEquals("DRIVER_GET_NOTIFIED", session.GetStatusTracker());
        return ride;
    }

    private void step(Runnable tap, String state) {
        tap.run();
        // The wait is on the session's status, which changes only after the server's answer has
        // been handled.
        Start.until(() -> state.equals(session.GetStatusTracker()));
    }

    @Test
    public void aRideIsAcceptedStartedAndFinished() {
        String ride = request();
        step(() -> screen.initiateService(null), "IN_PROCESS");
        assertEquals("IN_PROCESS", server.ride(ride).status);
        // The first pendantService call starts the trip, and the second ends it, leaving the
        // session FREE while the server marks the ride FINISHED.
        step(() -> screen.pendantService(null), "RIDE_PROCESS");
        assertEquals("RIDE_PROCESS", server.ride(ride).status);
        step(() -> screen.pendantService(null), "FREE");
        assertEquals("FINISHED", server.ride(ride).status);
        // Finishing the trip opens ServiceEndActivity.
        assertEquals(ServiceEndActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRequestIsRejectedAndAnAcceptedRideCancelledWithAReason() {
        String rejected = request();
        // Cancelling while the ride is only offered rejects it.
        step(() -> screen.CancelTravel(null), "FREE");
        assertEquals("REJECTED", server.ride(rejected).status);

        String canceled = request();
        step(() -> screen.initiateService(null), "IN_PROCESS");
        // Ending an accepted ride before the trip opens the reason dialog; confirming it sends the
        // first entry of array_option_canceled.
        screen.finalizeService(null);
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        step(() -> reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick(), "FREE");
        assertEquals("CANCELED", server.ride(canceled).status);
        assertEquals(screen.getResources().getStringArray(R.array.array_option_canceled)[0], server.ride(canceled).reason);
    }

    @Test
    public void goingOfflineSendsTheLastPositionAndLeaves() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.0702);
        fix.setLongitude(-98.1890);
        shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(fix);
        PlayServices.serve(screen); // connected: the screen takes the fused last fix and starts tracking
        // The number of calls before going offline marks where the new ones begin in the server's
        // log.
        int calls = server.calls.size();
        screen.goOffline(null);
        Start.until(() -> server.calls.size() > calls);

        // The first call after going offline is a traker update carrying the last known position.
        assertTrue(server.calls.get(calls).contains("traker"));
        assertEquals(19.0702, server.driver("conductor@example.com").lat, 1e-9);
        assertEquals(-98.1890, server.driver("conductor@example.com").lon, 1e-9);
        // After that update the screen returns to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goingOfflineAfterAFixThatCameOnlineSendsThatFixAndStaysOffline() throws Exception {
        PlayServices.serve(screen); // connected with no fix yet
        // This location arrives only after the connection, unlike the previous test, where it was
        // present beforehand.
        gps(19.0621, -98.1974);
        screen.goOffline(null);
        settle();
        assertEquals(19.0621, server.driver("conductor@example.com").lat, 1e-9);
        assertEquals(-98.1974, server.driver("conductor@example.com").lon, 1e-9);
        assertEquals("OFFLINE", session.GetStatusTracker()); // the server's answer does not undo it
    }

    @Test
    public void aPollingTickShowsTheNoConnectionBanner() throws Exception {
        PlayServices.serve(screen);
        gps(19.0433, -98.2019);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen is laid out
        // With no active network, the next poll has no connection to use.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        screen.getPosition();
        settle();
        assertTrue(screen.content_message.isShown() && screen.content_message.getHeight() > 0); // laid out, so on screen
    }

    @Test
    public void theNavigationButtonMarksThePickupThenTheDestinationNotTheDriver() throws Exception {
        PlayServices.serve(screen);
        gps(19.0401, -98.2050);
        // The driver's location is set before the ride request, so the markers below are the only
        // items drawn afterward.
        TaxiServer.Client client = server.ride(request()).client;
        step(() -> screen.initiateService(null), "IN_PROCESS");
        screen.go_travel_(null);
        // While the ride is IN_PROCESS, navigation marks the client's pickup point.
        assertEquals(marker(client.from, client.fromLat, client.fromLon), PlayServices.drawn.get(PlayServices.drawn.size() - 1));
        step(() -> screen.pendantService(null), "RIDE_PROCESS");
        screen.go_travel_(null);
        // Once the trip is under way, navigation marks the destination instead.
        assertEquals(marker(client.to, client.toLat, client.toLon), PlayServices.drawn.get(PlayServices.drawn.size() - 1));
    }

    @Test
    public void aScreenClosedWithoutGoingOfflineStopsTrackingAndLetsThePhoneSleep() throws Exception {
        PlayServices.serve(screen); // connected: the Kalman GPS updates and the 2 s position ticks run
        gps(19.0433, -98.2019);
        tick();
        controller.pause().stop().destroy(); // as when the screen is opened again on a new task
        int calls = server.calls.size();
        settle();
        // No traker call is made in the ten seconds after the screen is destroyed.
        assertTrue(server.calls.subList(calls, server.calls.size()).stream().noneMatch(c -> c.contains("traker")));
        // No GPS location request remains registered.
        assertTrue(shadowOf(screen.getSystemService(LocationManager.class)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // The latest wake lock was released, so the phone can sleep.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
