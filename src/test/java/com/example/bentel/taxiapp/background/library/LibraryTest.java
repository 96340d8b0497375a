/*
 * Covers two helpers of the background library under Robolectric. The Kalman location manager is
 * fed two GPS fixes through the shadow LocationManager and must hand back filtered fixes tagged
 * with its own provider, with a latitude between the raw ones. The connectivity ping must succeed
 * while a local socket listens at the API address and fail once that socket is closed.
 */
package com.example.bentel.taxiapp.background.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.example.bentel.taxiapp.background.library.gps.KalmanLocationManager;
import com.example.bentel.taxiapp.background.ws.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void kalmanFixesFollowTheGpsAndCarryTheProviderTheScreensFilterOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<Location> got = new ArrayList<>();
        // The three numbers are passed as given; got::add collects every fix the manager delivers.
        new KalmanLocationManager(app).requestLocationUpdates(KalmanLocationManager.UseProvider.GPS,
                200, 1000, 5000, got::add, false);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Two fixes one second apart by elapsed time and 0.001 degrees apart in latitude.
        shadowOf(manager).simulateLocation(fix(19.0, -98.0, 0));
        shadowOf(manager).simulateLocation(fix(19.001, -98.0, 1000));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, got.size());
        assertEquals("kalman", got.get(1).getProvider());
        double lat = got.get(1).getLatitude();
        assertTrue("smoothed between the two fixes: " + lat, lat > 19.0 && lat < 19.001);
    }

    @Test
    public void pingReachesTheServerOfTheApi() throws Exception {
        // Port 0 picks a free port, with a backlog of 1, on loopback only; Urls.API is pointed at
        // it so the ping has something to connect to.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Urls.API = "http://127.0.0.1:" + server.getLocalPort() + "/";
            assertTrue(ConnectionUtils.isConnectedPing(app));
        }
        // The try block has closed the socket, so nothing listens on that port and the same ping
        // must report false.
        assertFalse(ConnectionUtils.isConnectedPing(app));
    }

    private static Location fix(double lat, double lng, long millis) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        // Converts milliseconds to nanoseconds, e.g. 1000 ms becomes 1,000,000,000 ns.
        location.setElapsedRealtimeNanos(millis * 1000000);
        return location;
    }
}
