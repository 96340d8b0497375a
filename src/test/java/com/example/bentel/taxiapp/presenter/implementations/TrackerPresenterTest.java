/*
 * Checks TrackerPresenter in two ways: its static polyline decoder against one fixed encoded
 * route, and its posting of positions against a local TaxiServer whose state for the signed-in
 * driver the test changes between posts. A dynamic proxy implements OnTrackerResponse and records
 * the name of every callback method invoked into the shared got list. post clears that list, sends
 * one location and returns the first name recorded, so each assertion names the callback that one
 * server answer reached.
 */
package com.example.bentel.taxiapp.presenter.implementations;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.location.Location;

import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.task.LocationListenerServiceTest;
import com.example.bentel.taxiapp.presenter.callback.OnTrackerResponse;
import com.example.bentel.taxiapp.stubs.Start;
import com.example.bentel.taxiapp.stubs.TaxiServer;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class TrackerPresenterTest {

    @Test
    public void routeLineIsDecodedFromTheEncodedPolyline() {
        // The decoder must yield exactly three points, each compared within 1e-9 of the expected
        // coordinates.
        List<LatLng> points = TrackerPresenter.decodePolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@");

        assertEquals(3, points.size());
        assertEquals(38.5, points.get(0).latitude, 1e-9);
        assertEquals(-120.2, points.get(0).longitude, 1e-9);
        assertEquals(40.7, points.get(1).latitude, 1e-9);
        assertEquals(-120.95, points.get(1).longitude, 1e-9);
        assertEquals(43.252, points.get(2).latitude, 1e-9);
        assertEquals(-126.453, points.get(2).longitude, 1e-9);
    }

    /**
     * Vector's synchronized methods let the proxy add names from whichever thread runs the
     * callback while the test thread polls the list.
     */
    private final List<String> got = new Vector<>();
    private TrackerPresenter tracker;

    /** Posts a position; the first callback the answer reaches. */
    private String post(double lat) {
        // Clearing first keeps a name left from an earlier post from satisfying the wait below.
        got.clear();
        Location l = new Location("kalman");
        l.setLatitude(lat);
        // Only the latitude varies between posts, so the longitude is held at one value.
        l.setLongitude(-99.1);
        tracker.setTrackerLocation(l);
        // Only the first recorded name is returned; any later callbacks for the same answer stay
        // in the list.
        Start.until(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void thePositionReachesTheServerAndEachAnswerStatusItsCallback() throws Exception {
        TaxiServer server = TaxiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        LocationListenerServiceTest.signIn();
        tracker = new TrackerPresenter(app, (OnTrackerResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnTrackerResponse.class}, (p, m, a) -> got.add(m.getName())));
        // The server-side record of the signed-in driver, whose position and ride status the test
        // reads and writes directly.
        TaxiServer.Driver me = server.driver(LocationListenerServiceTest.EMAIL);

        // With no ride the answer is free, and a second callback, onNoCustomer, follows it; the
        // test waits for that before checking the stored position.
        assertEquals("onTrackerResponseFree", post(19.4));
        Start.until(() -> got.contains("onNoCustomer"));
        // A tolerance of 0 demands the posted latitude arrive unchanged.
        assertEquals(19.4, me.lat, 0);
        String ride = server.requestRide(me.email);
        assertEquals("onTrackerResponseClientRequest", post(19.5));
        // The ride id the server created is what the presenter saved in the session.
        assertEquals(ride, new Globalsession(app).GetIdRequestRide());
        // Each status is set straight on the server's ride, and the next post must report it
        // through its own callback.
        me.ride.status = TaxiServer.IN_PROCESS;
        assertEquals("onTrackerResponseInProcess", post(19.5));
        me.ride.status = TaxiServer.RIDE_PROCESS;
        assertEquals("onTrackerResponseRideProcess", post(19.5));
        server.clientCancels(ride);
        assertEquals("onTrackerResponseClientCancel", post(19.5));
        server.closeSession(me.email);
        assertEquals("onCloseSession", post(19.5));
        // The next request to the traker endpoint fails, and the presenter must report onError.
        server.failNext("traker");
        assertEquals("onError", post(19.5));
    }
}
