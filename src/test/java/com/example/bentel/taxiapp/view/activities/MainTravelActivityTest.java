/*
 * Exercises the ride screen after a driver has accepted an offer. Each test signs in through
 * LocationListenerServiceTest, taps accept on the screen that rideOffered returns, and builds
 * MainTravelActivity from the intent that acceptance started. The tests then tap through arrival,
 * start and finish and read the summary, cancel from either side, or close the screen and check
 * the GPS listeners and media players it created. Server state is read back through
 * server.driver(EMAIL).ride, whose status, arrivals and reason record what the screen sent.
 */
package com.example.bentel.taxiapp.view.activities;

import static com.example.bentel.taxiapp.background.task.LocationListenerServiceTest.EMAIL;
import static com.example.bentel.taxiapp.background.task.LocationListenerServiceTest.opened;
import static com.example.bentel.taxiapp.background.task.LocationListenerServiceTest.poll;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.task.LocationListenerServiceTest;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The accepted ride on MainTravelActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTravelActivityTest {

    private final TaxiServer server = TaxiServer.start();

    /**
     * Runs before every test so that accepted() and rideOffered find a signed-in driver.
     */
    @Before
    public void setUp() throws Exception {
        LocationListenerServiceTest.signIn();
    }

    private ActivityController<MainTravelActivity> accepted() throws Exception {
        // Tapping accept_travel is what gives opened(MainTravelActivity.class) a started intent to
        // build the ride screen from.
        LocationListenerServiceTest.rideOffered(server).findViewById(R.id.accept_travel).performClick();
        return Robolectric.buildActivity(MainTravelActivity.class, opened(MainTravelActivity.class)).setup();
    }

    @Test
    public void theDriverArrivesAtMostTwiceStartsAndFinishesAndSeesTheSummary() throws Exception {
        MainTravelActivity screen = accepted().get();
        // Captured once and reused because the test polls fields on this same ride object while
        // the screen's requests update it.
        TaxiServer.Ride ride = server.driver(EMAIL).ride;
        // Two taps of the arrived button: after the second one the button must be hidden, so no
        // third arrival can be sent.
        for (int i = 1; i <= 2; i++) {
            screen.findViewById(R.id.button_llege).performClick();
            // The polling lambda needs an effectively final copy of the loop counter.
            int arrivals = i;
            poll(() -> ride.arrivals == arrivals);
            Start.until(() -> true); // a second tap, not the same one
        }
        assertEquals(View.GONE, screen.findViewById(R.id.button_llege).getVisibility());
        screen.findViewById(R.id.button_init_travel).performClick();
        poll(() -> TaxiServer.RIDE_PROCESS.equals(ride.status));
        Start.until(() -> true);
        screen.findViewById(R.id.button_finish_travel).performClick();
        // button1 is the dialog's positive button, and it confirms the finish; ServiceEndActivity
        // is expected to start only after it.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ServiceEndActivity end = Robolectric.buildActivity(ServiceEndActivity.class, opened(ServiceEndActivity.class)).setup().get();
        assertEquals(TaxiServer.FINISHED, ride.status);
        assertEquals(ride.client.from, ((TextView) end.findViewById(R.id.act_service_end_origin)).getText().toString());
        // The fare was never raised in this flow, so the summary shows 85.00 formatted into
        // service_end_total.
        assertEquals(end.getString(R.string.service_end_total, "85.00"),
                ((TextView) end.findViewById(R.id.act_service_end_total)).getText().toString());
    }

    @Test
    public void theDriverCancelsWithAReasonAndAClientCancelReturnsToTheMenu() throws Exception {
        ActivityController<MainTravelActivity> first = accepted();
        first.get().findViewById(R.id.cancel_ll).performClick();
        // Read before a reason is picked, because the driver's ride is later expected to become
        // null, while the cancelled status and reason are checked on this object.
        TaxiServer.Ride ride = server.driver(EMAIL).ride;
        // dialog_option_3 is the reason whose text ends up in ride.reason, as asserted below.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_option_3).performClick();
        opened(MainMenuActivity.class);
        assertEquals(TaxiServer.CANCELED, ride.status);
        assertEquals("No encontré al cliente", ride.reason);
        first.destroy(); // the menu clears the task

        // A second accepted ride, this time cancelled from the client's side on the server.
        MainTravelActivity screen = accepted().get();
        server.clientCancels(server.driver(EMAIL).ride.id);
        PlayServices.serve(screen); // connected: the screen sends the phone's last fix (the fused provider's), then polls
        // Ends once the server has detached the ride from the driver; the screen's polling must
        // then lead to the menu.
        Start.until(() -> server.driver(EMAIL).ride == null);
        opened(MainMenuActivity.class);
    }

    @Test
    public void theRideScreenOnceClosedLetsGoOfTheGpsAndItsSounds() throws Exception {
        LocationListenerServiceTest.rideOffered(server).findViewById(R.id.accept_travel).performClick();
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Registered before the activity is built so that every MediaPlayer the ride screen
        // creates is captured; exactly two are expected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        ActivityController<MainTravelActivity> ride = Robolectric.buildActivity(MainTravelActivity.class, opened(MainTravelActivity.class)).setup();
        LocationManager gps = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Taken before serve starts GPS following, so the baseline only holds listeners registered
        // outside the ride screen.
        int listening = shadowOf(gps).getLocationUpdateListeners().size(); // the service's
        PlayServices.serve(ride.get()); // map and client ready: the screen follows the filtered GPS
        ride.pause().stop().destroy(); // as the next screen clears the task
        // Back at the baseline means the screen removed every location listener it added.
        assertEquals(listening, shadowOf(gps).getLocationUpdateListeners().size());
        // A player reaches END once it is released, so all captured players must end up released
        // after the screen is gone.
        poll(() -> sounds.stream().allMatch(s -> s.getState() == ShadowMediaPlayer.State.END)); // the accepted-ride sound ends first
        assertEquals(2, sounds.size());
    }
}
