/*
 * Drives the driver app end to end under Robolectric against the TaxiServer helper. Each test
 * signs the driver in, starts the location service as a boot would, feeds GPS fixes and asks the
 * server for rides. The helpers are public static so other tests can reuse signIn, gps, poll,
 * opened and rideOffered. Time moves on the paused main looper one second per step while short
 * real sleeps let network threads answer, so each wait is a poll or Start.until rather than a
 * single idle. Rejections and tracker polls are counted from the server's recorded call strings,
 * which tells time-outs apart from taps.
 */
package com.example.bentel.taxiapp.background.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.stubs.PlayServices;
import com.example.bentel.taxiapp.stubs.Start;
import com.example.bentel.taxiapp.stubs.TaxiServer;
import com.example.bentel.taxiapp.view.activities.ListTravelInitActivity;
import com.example.bentel.taxiapp.view.activities.LoginActivity;
import com.example.bentel.taxiapp.view.activities.MainMenuActivity;
import com.example.bentel.taxiapp.view.activities.MainTravelActivity;
import com.example.bentel.taxiapp.view.activities.NewServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
/** The location service against the backend stand-in: its start, the position it posts, an incoming ride. */
public class LocationListenerServiceTest {

    /**
     * The account signIn types in, and the key every server.driver lookup uses, so both must keep
     * agreeing.
     */
    public static final String EMAIL = "conductor@example.com";
    /**
     * A field initializer, so TaxiServer.start() runs once for each test method; rideOffered and
     * rideRequested take the server as an argument.
     */
    private final TaxiServer server = TaxiServer.start();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone set up and the driver signed in, as LoginActivity does it. */
    public static void signIn() throws Exception {
        LocationListenerService.isTrackingData = true; // as in a new process: a screen of another test held it
        LocationListenerService.sendTRaveel = true; // and a ride of another test took the one-shot screen opening
        Start.phone();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.act_login_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.act_login_password)).setText("taxi1234");
        // login is called directly with a null view, as its click handler would be; its result
        // comes later, hence the wait for Globalsession's login flag.
        login.login(null);
        Start.until(() -> new Globalsession(login).Loggin());
    }

    /**
     * Builds a fix stamped with both the wall clock and the elapsed-realtime clock, with 5 m
     * accuracy, and injects it through the shadow LocationManager so listeners registered for GPS
     * updates receive it.
     */
    public static void gps(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(l);
    }

    /** Time passes a second at a time (the 5-second position loop runs) until done holds, a minute at most. */
    public static void poll(BooleanSupplier done) throws InterruptedException {
        // done is checked before each step, so a condition already true costs no time; steps i = 0
        // to 59 advance 60 looper seconds, and at i = 60 the assertion fails.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("not there in a minute", i < 60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The 100 ms real sleep gives background network threads time to answer, since idleFor
            // only moves the looper clock.
            Thread.sleep(100);
        }
    }

    /** The next screen the app starts, once it is this one. */
    public static Intent opened(Class<?> screen) throws InterruptedException {
        // A one-slot array is used because the lambda cannot assign a local;
        // getNextStartedActivity removes each intent it returns, so screens started before the
        // wanted one are consumed and dropped while polling.
        Intent[] next = new Intent[1];
        poll(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    @Before
    public void setUp() throws Exception {
        signIn();
    }

    /** BootReceiver starts the service, which posts the GPS fix and opens the ride a client then requests. */
    public static NewServiceActivity rideOffered(TaxiServer server) throws Exception {
        return rideRequested(server).get();
    }

    /** As rideOffered, with the screen's controller, to close it as the next screen does. */
    public static ActivityController<NewServiceActivity> rideRequested(TaxiServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver gets an empty intent; the test only checks that it asks for
        // LocationListenerService, then runs that service itself, since Robolectric records
        // started services without running them.
        new BootReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationListenerService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocationListenerService.class, started).create().startCommand(0, 1);
        gps(19.43, -99.13);
        // Waiting until the server has the 19.43 latitude shows that the service posted the fix
        // before a ride is requested.
        poll(() -> server.driver(EMAIL).lat == 19.43);
        server.requestRide(EMAIL);
        // The screen is built from the very intent the app started, so its extras carry the
        // requested ride.
        return Robolectric.buildActivity(NewServiceActivity.class, opened(NewServiceActivity.class)).setup();
    }

    @Test
    public void aRideRequestOpensItsScreenAndAcceptingItOpensTheRide() throws Exception {
        NewServiceActivity screen = rideOffered(server);
        assertEquals("29", ((TextView) screen.findViewById(R.id.act_time_service)).getText().toString());
        PlayServices.serve(screen); // the screen fills in once Play services connects its client
        assertEquals(server.driver(EMAIL).ride.client.fullname, ((TextView) screen.findViewById(R.id.act_name_user_travel)).getText().toString());
        assertEquals("Efectivo", ((TextView) screen.findViewById(R.id.act_type_paymeny_travel)).getText().toString());
        screen.findViewById(R.id.accept_travel).performClick();
        opened(MainTravelActivity.class);
        assertEquals(TaxiServer.IN_PROCESS, server.driver(EMAIL).ride.status);
    }

    @Test
    public void rejectingOrLettingTheRequestTimeOutFreesTheDriver() throws Exception {
        rideOffered(server).findViewById(R.id.cancel_travel).performClick();
        opened(MainMenuActivity.class);
        assertEquals(TaxiServer.REJECTED, server.rides.get(server.rides.size() - 1).status);
        // After a tapped rejection, 31 seconds of looper time are allowed to pass so that any
        // request time-out still pending would fire; the reject count must stay at one.
        long timeOut = android.os.SystemClock.uptimeMillis() + 31_000;
        poll(() -> android.os.SystemClock.uptimeMillis() > timeOut);
        assertEquals("rejected once, not again at the time-out", 1, server.calls.stream().filter(c -> c.contains("rechazar")).count());

        // The second offer is left untouched, so only the service's time-out can clear the ride
        // and mark it REJECTED.
        rideOffered(server);
        poll(() -> server.driver(EMAIL).ride == null);
        assertEquals(TaxiServer.REJECTED, server.rides.get(server.rides.size() - 1).status);
    }

    @Test
    public void aRejectedRequestIsNotRejectedAgainWhenCustomersWaitAfterIt() throws Exception {
        rideOffered(server).findViewById(R.id.cancel_travel).performClick();
        opened(MainMenuActivity.class);
        server.customersWaiting(3); // the FREE answers now come with customers
        opened(ListTravelInitActivity.class);
        // The same 31-second wait: with customers now waiting, nothing may reject the already
        // rejected ride a second time.
        long timeOut = android.os.SystemClock.uptimeMillis() + 31_000;
        poll(() -> android.os.SystemClock.uptimeMillis() > timeOut);
        assertEquals(1, server.calls.stream().filter(c -> c.contains("rechazar")).count());
        assertNull(shadowOf(app).getNextStartedActivity()); // no ride screen for a ride that isn't
    }

    @Test
    public void aFailedAcceptOrRejectLeavesTheRequestOpenToTryAgain() throws Exception {
        NewServiceActivity screen = rideOffered(server);
        // This injected failure is used up by the accept tap below, so the accept at the end of
        // the test reaches the server and succeeds.
        server.failNext("aceptar");
        screen.findViewById(R.id.accept_travel).performClick();
        Start.until(() -> "Error al aceptar viaje, intenta nuevamente".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity()); // no ride screen for a ride not accepted
        server.failNext("rechazar");
        screen.findViewById(R.id.cancel_travel).performClick();
        Start.until(() -> "Intenta rechazar el viaje una vez más".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The same screen still accepts after both failed attempts, which shows that neither
        // failure closed the request.
        screen.findViewById(R.id.accept_travel).performClick();
        opened(MainTravelActivity.class);
        assertEquals(TaxiServer.IN_PROCESS, server.driver(EMAIL).ride.status);
    }

    @Test
    public void aRequestScreenOnceClosedRejectsNoMoreAndLetsGoOfTheGps() throws Exception {
        // The LocationManager whose listener count is compared before the screen connects and
        // after it is destroyed.
        LocationManager gps = app.getSystemService(LocationManager.class);
        ActivityController<NewServiceActivity> request = rideRequested(server);
        int listening = shadowOf(gps).getLocationUpdateListeners().size(); // the service's
        PlayServices.serve(request.get()); // connected: the screen follows the filtered GPS
        poll(() -> server.driver(EMAIL).ride == null); // the service rejects it at the time-out
        Start.until(() -> !LocationListenerService.sendCancelService); // and opens the menu, which clears the task
        // Destroying the screen must remove the listener it added when it connected, bringing the
        // count back to the service's own.
        request.pause().stop().destroy();
        assertEquals(listening, shadowOf(gps).getLocationUpdateListeners().size());
        // A further 31 seconds must then bring no second reject from the closed screen.
        long timeOut = android.os.SystemClock.uptimeMillis() + 31_000;
        poll(() -> android.os.SystemClock.uptimeMillis() > timeOut);
        assertEquals(1, server.calls.stream().filter(c -> c.contains("rechazar")).count());
    }

    /** The service on its own with the GPS fix posted; a ride is requested and its screen started (not shown: the service's time-out answers for it). */
    private ServiceController<LocationListenerService> requested() throws Exception {
        // Created but never given a start command, unlike rideRequested; the controller is
        // returned so that a test can destroy the service.
        ServiceController<LocationListenerService> service = Robolectric.buildService(LocationListenerService.class).create();
        gps(19.43, -99.13);
        poll(() -> server.driver(EMAIL).lat == 19.43);
        server.requestRide(EMAIL);
        opened(NewServiceActivity.class);
        return service;
    }

    /**
     * Counts the recorded server calls whose text contains the reject path, over the whole test.
     */
    private long rejections() {
        return server.calls.stream().filter(c -> c.contains("rechazar")).count();
    }

    @Test
    public void aRequestWithNoPaymentCodeShowsItsOwnClient() throws Exception {
        // Every seeded client loses its payment code before the ride is requested, so the payment
        // label checked below is the one shown when no code is given.
        server.seed.clients.forEach(c -> c.payment = null);
        NewServiceActivity screen = rideOffered(server);
        PlayServices.serve(screen);
        assertEquals(server.driver(EMAIL).ride.client.fullname, ((TextView) screen.findViewById(R.id.act_name_user_travel)).getText().toString());
        assertEquals("Tarjeta", ((TextView) screen.findViewById(R.id.act_type_paymeny_travel)).getText().toString());
    }

    @Test
    public void theServiceTimesOutASecondRequestToo() throws Exception {
        requested();
        // The first time-out clears the driver's ride, which frees the driver for a second request
        // on the same service instance.
        poll(() -> server.driver(EMAIL).ride == null);
        server.requestRide(EMAIL);
        opened(NewServiceActivity.class);
        poll(() -> server.driver(EMAIL).ride == null);
        // Two rejects, one per request, so the time-out fires again for the second request rather
        // than only once.
        assertEquals(2, rejections());
        assertEquals(TaxiServer.REJECTED, server.rides.get(server.rides.size() - 1).status);
    }

    @Test
    public void aRejectThatFailsAtTheTimeOutLeavesTheRequestOpen() throws Exception {
        requested();
        server.failNext("rechazar");
        // Polling until one reject call is recorded waits for the failing time-out attempt itself.
        poll(() -> rejections() == 1);
        Start.until(() -> !LocationListenerService.sendCancelService);
        // Drains all started screens; every intent left must be a request screen, so the failed
        // reject opened nothing else.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) { // no ride screen for a ride not accepted
            assertEquals(NewServiceActivity.class.getName(), next.getComponent().getClassName());
        }
        // The ride keeps the NOTIFIED status on the server, so it is still open after the failed
        // reject.
        assertEquals(TaxiServer.NOTIFIED, server.driver(EMAIL).ride.status);
    }

    @Test
    public void aRequestTheClientCancelledIsNotRejectedAtItsTimeOut() throws Exception {
        requested();
        // The deadline is taken before the cancel, so the wait below covers the rest of that
        // request's time-out window.
        long timeOut = android.os.SystemClock.uptimeMillis() + 31_000;
        server.clientCancels(server.driver(EMAIL).ride.id);
        poll(() -> server.driver(EMAIL).ride == null); // the service was told
        poll(() -> { // and then loses the tracker until the time-out has passed
            // Injected on every poll step, so each tracker call inside the window fails and the
            // service learns nothing new from the server before the deadline.
            server.failNext("traker");
            return android.os.SystemClock.uptimeMillis() > timeOut;
        });
        assertEquals(0, rejections());
    }

    @Test
    public void aDestroyedServiceNeitherPollsNorTimesOut() throws Exception {
        requested().destroy();
        // A snapshot of tracker calls taken right after destroy; the count must not grow over the
        // next 31 seconds.
        long polls = server.calls.stream().filter(c -> c.contains("traker")).count();
        long timeOut = android.os.SystemClock.uptimeMillis() + 31_000;
        poll(() -> android.os.SystemClock.uptimeMillis() > timeOut);
        assertEquals(polls, server.calls.stream().filter(c -> c.contains("traker")).count());
        assertEquals(0, rejections());
    }
}
