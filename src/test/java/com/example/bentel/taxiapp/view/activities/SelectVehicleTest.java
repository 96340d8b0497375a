/*
 * Tests SelectVehicleActivity for a signed-in driver who has no vehicle. The screen is opened with
 * the "delete" extra set to status_yes, and the helper waits until either the vehicle list has an
 * adapter or the title shows a message. Picking a row assigns the vehicle on the server and starts
 * MainMenuActivity, whose header then shows that vehicle. The failure test covers a failed vehicle
 * list, a failed assignment, and a call made with no active network, and checks that none of them
 * assigns a vehicle.
 */
package com.example.bentel.taxiapp.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.stubs.Start;
import com.example.bentel.taxiapp.stubs.TaxiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A driver without a vehicle picks one from the stand-in's free vehicles (SelectVehicleActivity, as after sign-in). */
@RunWith(RobolectricTestRunner.class)
public class SelectVehicleTest {

    private final TaxiServer server = TaxiServer.start();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInWithoutVehicle() throws Exception {
        Start.phone();
        // Only a login is stored, for a driver the server holds without a vehicle; vehiculo stays
        // null until an assignment succeeds.
        new Globalsession(app).SetDataLogin("{\"auth\":true,\"driver\":{\"email\":\"nueva@example.com\",\"password\":\"taxi5678\"}}");
    }

    private SelectVehicleActivity open() {
        SelectVehicleActivity a = Robolectric.buildActivity(SelectVehicleActivity.class,
                new Intent(app, SelectVehicleActivity.class).putExtra("delete", app.getString(R.string.status_yes))).setup().get();
        // A loaded list sets an adapter, while a failed request writes a message into the title
        // instead, so either condition ends the wait.
        Start.until(() -> ((RecyclerView) a.findViewById(R.id.act_select_vehicle)).getAdapter() != null
                || ((TextView) a.findViewById(R.id.act_select_vehicle_title)).length() > 0);
        return a;
    }

    private static RecyclerView list(SelectVehicleActivity a) {
        // Measure and layout at 480 by 2000 make the RecyclerView create child views, so
        // getChildAt returns rows.
        RecyclerView r = a.findViewById(R.id.act_select_vehicle);
        r.measure(0, 0);
        r.layout(0, 0, 480, 2000);
        return r;
    }

    @Test
    public void theDriverPicksAFreeVehicleAndReachesTheMenuWithIt() {
        SelectVehicleActivity a = open();
        RecyclerView rows = list(a);
        assertEquals(2, rows.getAdapter().getItemCount()); // 12 and 13 are taken
        rows.getChildAt(0).findViewById(R.id.item_content_vehicle).performClick();
        // peek leaves the intent in place so that getNextStartedActivity can take it below and
        // build the menu from it.
        Start.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
        // The first free row is vehicle 14, which is now recorded on the driver.
        assertEquals("14", server.driver("nueva@example.com").vehiculo);

        Intent menu = shadowOf(a).getNextStartedActivity();
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class, menu).setup().get();
        // The menu fills its vehicle title only after its own request returns, hence the wait.
        Start.until(() -> ((TextView) main.findViewById(R.id.act_main_menutitle_vehicle)).length() > 0);
        assertEquals("TXC-9012/ VENTO", ((TextView) main.findViewById(R.id.act_main_menutitle_vehicle)).getText().toString());
    }

    @Test
    public void aServerErrorOrNoConnectionShowsTheAppsMessages() {
        server.failNext("vehiculos");
        assertEquals(app.getString(R.string.dialog_error_get_vehicle),
                ((TextView) open().findViewById(R.id.act_select_vehicle_title)).getText().toString());

        SelectVehicleActivity a = open();
        // This screen loads its list normally; only the assignment call is set to fail.
        server.failNext("asignar");
        list(a).getChildAt(0).findViewById(R.id.item_content_vehicle).performClick();
        Start.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.dialog_error_select_vehicle_select), ShadowToast.getTextOfLatestToast());
        // After the failed assignment the driver still has no vehicle.
        assertNull(server.driver("nueva@example.com").vehiculo);

        // With no active network, a direct onSuccesSelectVehicle call for vehicle 14 must leave
        // the driver without a vehicle.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        a.onSuccesSelectVehicle("14");
        assertNull(server.driver("nueva@example.com").vehiculo);
    }
}
