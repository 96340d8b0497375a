/*
 * Opens every activity that the app's manifest declares under the app's package through setup(),
 * so any screen whose create, start or resume throws fails the test. Beforehand it cuts the
 * network, points both URLs at a closed local port and seeds a signed-in session, a ride offer and
 * an empty static customer list. Every screen receives the same intent, carrying each extra key
 * some screen reads.
 */
package com.example.bentel.taxiapp.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.task.LocationListenerService;
import com.example.bentel.taxiapp.background.ws.Urls;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /** Every activity the manifest declares opens: its class, layout, bindings and resources are there. */
    @Test
    public void everyActivityOfTheAppIsCreated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // offline and pointed at this machine: no screen reaches a real server
        Urls.API = Urls.API_MAPS = "http://127.0.0.1:9/";
        // A null active network makes every screen see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // a signed-in driver who accepted the terms and has a ride offer (seconds to answer), as the screens expect
        Globalsession session = new Globalsession(app);
        session.SetDataLogin("{\"auth\":true,\"driver\":{\"id\":\"7\",\"fullname\":\"ana\",\"email\":\"ana@taxi.example\",\"password\":\"pw\"}}");
        session.SetPrivacy(true);
        session.SetIdRequestRideInt("30");
        // An empty list replaces the static customer list before any screen is opened.
        LocationListenerService.DriverTrackerCustomerResponseCustomers = new ArrayList<>();
        // Every media source reports a one-unit duration, so a screen that plays a sound can
        // prepare it under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1, 0));

        Intent extras = new Intent()
                .putExtra("delete", app.getString(R.string.status_no))
                .putExtra("DataTravel", "{\"total\":\"85\"}")
                .putExtra("DriverTrackerCustomerResponse", "{\"payment\":\"E\",\"offer_fee\":120,\"fullname\":\"Luis\"}")
                .putExtra("datos", "{}")
                .putExtra("json", "{\"nombre\":\"Eva\",\"lat\":\"19.43\",\"lon\":\"-99.13\"}")
                .putExtra("uniqueMessage", "{\"mensaje\":\"hola\",\"fecha\":\"2024-03-05 10:00\"}")
                .putExtra("JsonObject", "{\"forma_pago\":\"E\",\"total\":\"85\"}");
        for (ActivityInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Activities merged in from libraries are skipped; only the app's own are opened.
            if (info.name.startsWith("com.example.bentel.taxiapp.")) {
                Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
                // Copying extras for each screen means changes a screen makes to its intent do not
                // reach the next one.
                Robolectric.buildActivity(screen, new Intent(extras).setClass(app, screen)).setup();
            }
        }
    }
}
