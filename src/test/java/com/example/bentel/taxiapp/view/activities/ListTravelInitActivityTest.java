package com.example.bentel.taxiapp.view.activities;

import static com.example.bentel.taxiapp.background.task.LocationListenerServiceTest.opened;
import static com.example.bentel.taxiapp.background.task.LocationListenerServiceTest.poll;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.task.BootReceiver;
import com.example.bentel.taxiapp.background.task.LocationListenerService;
import com.example.bentel.taxiapp.background.task.LocationListenerServiceTest;
import com.example.bentel.taxiapp.stubs.Start;
import com.example.bentel.taxiapp.stubs.TaxiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Customers waiting for offers: the list the service opens, and a fare offered on one of them. */
@RunWith(RobolectricTestRunner.class)
public class ListTravelInitActivityTest {

    @Test
    public void twoWaitingCustomersAreListedTheOfferReachesTheServerAndTheListEndsWithThem() throws Exception {
        TaxiServer server = TaxiServer.start();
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

        rides.forEach(server::clientCancels); // no one waits any more: the list gives way to the menu
        opened(MainMenuActivity.class);
    }
}
