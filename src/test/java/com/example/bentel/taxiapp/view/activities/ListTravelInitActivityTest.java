package com.example.bentel.taxiapp.view.activities;

import static com.example.bentel.taxiapp.background.task.LocationListenerServiceTest.opened;
import static com.example.bentel.taxiapp.background.task.LocationListenerServiceTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.task.BootReceiver;
import com.example.bentel.taxiapp.background.task.LocationListenerService;
import com.example.bentel.taxiapp.background.task.LocationListenerServiceTest;
import com.example.bentel.taxiapp.stubs.PlayServices;
import com.example.bentel.taxiapp.stubs.Start;
import com.example.bentel.taxiapp.stubs.TaxiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

/** Customers waiting for offers: the list the service opens, and a fare offered on one of them. */
@RunWith(RobolectricTestRunner.class)
public class ListTravelInitActivityTest {

    private final TaxiServer server = TaxiServer.start();

    /**
     * Set by listed(): the keys server.ride and server.clientCancels take for the waiting
     * customers. offered() uses the first one.
     */
    private List<String> rides;

    /** Two customers wait (their rides kept in rides): the service opens their list. */
    private ActivityController<ListTravelInitActivity> listed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationListenerServiceTest.signIn();
        // The boot receiver starts the location service; the next line builds that service from
        // the intent it recorded.
        new BootReceiver().onReceive(app, new Intent());
        Robolectric.buildService(LocationListenerService.class, shadowOf(app).getNextStartedService()).create();
        // The driver's fix. offered() measures the pickup distance from these same coordinates.
        LocationListenerServiceTest.gps(19.43, -99.13);
        // The service is running and has a fix before the customers appear.
        rides = server.customersWaiting(2);
        ActivityController<ListTravelInitActivity> list =
                Robolectric.buildActivity(ListTravelInitActivity.class, opened(ListTravelInitActivity.class)).setup();
        // The service keeps the customers in a static list, so it holds both of them while the
        // list screen is open.
        assertEquals(2, LocationListenerService.DriverTrackerCustomerResponseCustomers.size());
        return list;
    }

    /** Two customers wait; the driver raises the first one's fare and offers it. Returns their rides. */
    private List<String> offered() throws Exception {
        listed();
        TravelIntenAcceptListActivity offer = Robolectric.buildActivity(TravelIntenAcceptListActivity.class,
                opened(TravelIntenAcceptListActivity.class)).setup().get();
        PlayServices.serve(offer); // the map marks the pickup with its distance from the driver, in km
        TaxiServer.Client client = server.ride(rides.get(0)).client;
        // Locale.ROOT keeps the decimal separator a dot, whatever the default locale, so the
        // suffix matches the marker text.
        String at = String.format(Locale.ROOT, " km. at %.5f,%.5f", client.fromLat, client.fromLon);
        String pickup = PlayServices.drawn.stream().filter(d -> d.startsWith("marker ") && d.endsWith(at)).findFirst().get();
        float[] metres = new float[1];
        Location.distanceBetween(19.43, -99.13, client.fromLat, client.fromLon, metres);
        // The marker text is "marker " (7 characters), then the km, then the suffix. The tolerance
        // is 0.01 km plus 1 % of the distance: for 5 km that is 0.06 km.
        assertEquals(metres[0] / 1000, Double.parseDouble(pickup.substring(7, pickup.length() - at.length())), 0.01 + metres[0] / 100000);
        offer.findViewById(R.id.more_price_content).performClick();
        // Lets the looper run so the accept tap is handled on its own.
        Start.until(() -> true); // a second tap, not the same one
        offer.findViewById(R.id.accept_now_content).performClick();
        TaxiServer.Ride ride = server.ride(rides.get(0));
        poll(() -> ride.offers.size() == 1);
        // One raise makes the offered fare 95.0.
        assertEquals(95.0, Double.parseDouble(ride.offers.get(0)[1]), 0);
        return rides;
    }

    @Test
    public void twoWaitingCustomersAreListedTheOfferReachesTheServerAndTheListEndsWithThem() throws Exception {
        offered().forEach(server::clientCancels); // no one waits any more: the list gives way to the menu
        opened(MainMenuActivity.class);
    }

    @Test
    public void afterAFailedPositionCallTheListStillEndsWithItsCustomers() throws Exception {
        listed();
        // Only the position send fails. The cancellations below must still empty the list.
        server.failNext("traker");
        rides.forEach(server::clientCancels);
        opened(MainMenuActivity.class);
    }

    @Test
    public void aListRestartedOnANewRequestKeepsPollingAndAGoneListNeitherPollsNorListens() throws Exception {
        ActivityController<ListTravelInitActivity> old = listed();
        // as the system restarts it: the new list resumes before the old one is destroyed
        ActivityController<ListTravelInitActivity> list = Robolectric.buildActivity(ListTravelInitActivity.class).setup();
        old.pause().stop().destroy();
        server.clientCancels(rides.get(0)); // the next customer is a new first request: the list restarts on it
        opened(ListTravelInitActivity.class);

        list.pause().stop().destroy();
        Robolectric.buildActivity(ListTravelInitActivity.class).setup(); // the restarted one, on screen alone
        // Counts only after the old lists are gone, so any sends still made by them would push the
        // count above 2 ± 1.
        long before = positionsSent();
        long[] seconds = {0};
        // The condition becomes true on its 11th check.
        poll(() -> ++seconds[0] > 10);
        assertEquals(2, positionsSent() - before, 1); // one every 5 s, none from the lists gone
        LocationManager gps = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // A destroyed list must not stay registered with the LocationManager.
        assertFalse(shadowOf(gps).getLocationUpdateListeners().contains(old.get()));
        assertFalse(shadowOf(gps).getLocationUpdateListeners().contains(list.get()));
    }

    private long positionsSent() {
        // Counts the /traker/ requests (position sends) while holding the server's monitor.
        synchronized (server) {
            return server.calls.stream().filter(c -> c.contains("/traker/")).count();
        }
    }

    @Test
    public void anOfferTheClientTakesOpensItsRideAtTheAgreedFareToTheEnd() throws Exception {
        // The fare offered at 95 must carry through to the ride screen and the end total.
        TaxiServer.Ride ride = server.ride(offered().get(0));
        server.clientTakesOffer(ride.id);
        MainTravelActivity screen = Robolectric.buildActivity(MainTravelActivity.class, opened(MainTravelActivity.class)).setup().get();
        PlayServices.serve(screen); // the map marks the pickup
        assertEquals(ride.client.fullname, ((TextView) screen.findViewById(R.id.user_name_travel_tv)).getText().toString());
        assertEquals(ride.client.from, ((TextView) screen.findViewById(R.id.address_travel_tv)).getText().toString());
        assertEquals("$ 95.00", ((TextView) screen.findViewById(R.id.act_price_travel)).getText().toString());
        screen.findViewById(R.id.button_init_travel).performClick();
        // Waits until the server records the start, so the finish tap comes after it.
        poll(() -> TaxiServer.RIDE_PROCESS.equals(ride.status));
        Start.until(() -> true); // a second tap, not the same one
        screen.findViewById(R.id.button_finish_travel).performClick();
        // button1 is the dialog's positive button, which confirms the finish.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ServiceEndActivity end = Robolectric.buildActivity(ServiceEndActivity.class, opened(ServiceEndActivity.class)).setup().get();
        assertEquals(TaxiServer.FINISHED, ride.status);
        assertEquals(end.getString(R.string.service_end_total, "95.00"),
                ((TextView) end.findViewById(R.id.act_service_end_total)).getText().toString());
    }
}
