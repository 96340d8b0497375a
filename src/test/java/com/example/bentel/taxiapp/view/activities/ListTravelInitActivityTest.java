package com.example.bentel.taxiapp.view.activities;

import static com.example.bentel.taxiapp.background.task.LocationListenerServiceTest.opened;
import static com.example.bentel.taxiapp.background.task.LocationListenerServiceTest.poll;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Customers waiting for offers: the list the service opens, and a fare offered on one of them. */
@RunWith(RobolectricTestRunner.class)
public class ListTravelInitActivityTest {

    private final TaxiServer server = TaxiServer.start();

    /** Two customers wait; the driver raises the first one's fare and offers it. Returns their rides. */
    private List<String> offered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationListenerServiceTest.signIn();
        new BootReceiver().onReceive(app, new Intent());
        Robolectric.buildService(LocationListenerService.class, shadowOf(app).getNextStartedService()).create();
        LocationListenerServiceTest.gps(19.43, -99.13);
        List<String> rides = server.customersWaiting(2);
        Robolectric.buildActivity(ListTravelInitActivity.class, opened(ListTravelInitActivity.class)).setup();
        assertEquals(2, LocationListenerService.DriverTrackerCustomerResponseCustomers.size());
        TravelIntenAcceptListActivity offer = Robolectric.buildActivity(TravelIntenAcceptListActivity.class,
                opened(TravelIntenAcceptListActivity.class)).setup().get();
        offer.findViewById(R.id.more_price_content).performClick();
        Start.until(() -> true); // a second tap, not the same one
        offer.findViewById(R.id.accept_now_content).performClick();
        TaxiServer.Ride ride = server.ride(rides.get(0));
        poll(() -> ride.offers.size() == 1);
        assertEquals(95.0, Double.parseDouble(ride.offers.get(0)[1]), 0);
        return rides;
    }

    @Test
    public void twoWaitingCustomersAreListedTheOfferReachesTheServerAndTheListEndsWithThem() throws Exception {
        offered().forEach(server::clientCancels); // no one waits any more: the list gives way to the menu
        opened(MainMenuActivity.class);
    }

    @Test
    public void anOfferTheClientTakesOpensItsRideAtTheAgreedFareToTheEnd() throws Exception {
        TaxiServer.Ride ride = server.ride(offered().get(0));
        server.clientTakesOffer(ride.id);
        MainTravelActivity screen = Robolectric.buildActivity(MainTravelActivity.class, opened(MainTravelActivity.class)).setup().get();
        PlayServices.serve(screen); // the map marks the pickup
        assertEquals(ride.client.fullname, ((TextView) screen.findViewById(R.id.user_name_travel_tv)).getText().toString());
        assertEquals(ride.client.from, ((TextView) screen.findViewById(R.id.address_travel_tv)).getText().toString());
        assertEquals("$ 95.00", ((TextView) screen.findViewById(R.id.act_price_travel)).getText().toString());
        screen.findViewById(R.id.button_init_travel).performClick();
        poll(() -> TaxiServer.RIDE_PROCESS.equals(ride.status));
        screen.findViewById(R.id.button_finish_travel).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ServiceEndActivity end = Robolectric.buildActivity(ServiceEndActivity.class, opened(ServiceEndActivity.class)).setup().get();
        assertEquals(TaxiServer.FINISHED, ride.status);
        assertEquals(end.getString(R.string.service_end_total, "95.00"),
                ((TextView) end.findViewById(R.id.act_service_end_total)).getText().toString());
    }
}
