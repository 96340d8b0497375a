/*
 * Checks three screens reachable by a signed-in driver: MessagesActivity's list and the single
 * message it opens, the SOS button that sends the stored position, and AboutActivity's support
 * phone. The @Before method writes a login JSON plus a latitude and longitude into Globalsession.
 * The SOS request is expected to send that position back unchanged. Results are compared with the
 * server's seed, its alerts list, and failures queued with failNext.
 */
package com.example.bentel.taxiapp.view.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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

/** The operator's messages, the SOS button and the support phone against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private final TaxiServer server = TaxiServer.start();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        Start.phone();
        Globalsession session = new Globalsession(app);
        session.SetDataLogin("{\"auth\":true,\"driver\":{\"email\":\"conductor@example.com\",\"password\":\"taxi1234\"}}");
        // These stored strings are the position that the SOS alert must carry: 19.05 and -98.2 are
        // compared with server.alerts below.
        session.SetVarSetLat("19.05");
        session.SetVarSetLong("-98.2");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theDriverReadsAMessageFromTheList() {
        MessagesActivity list = Robolectric.setupActivity(MessagesActivity.class);
        RecyclerView rows = list.findViewById(R.id.act_select_vehicle);
        // The adapter appears only after the list request returns, so waiting for it means the
        // rows have arrived.
        Start.until(() -> rows.getAdapter() != null);
        // Without a measure and layout pass the RecyclerView creates no child views, and
        // getChildAt(0) would be null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.getChildAt(0).findViewById(R.id.content_follow_read).performClick();
        Intent one = shadowOf(list).getNextStartedActivity();
        UniqeMessageActivity message = Robolectric.buildActivity(UniqeMessageActivity.class, one).setup().get();
        // The first row on screen corresponds to the seed's second message, index 1.
        assertEquals(server.seed.messages.get(1).mensaje, text(message, R.id.item_brand_vehicle));
        assertEquals("06 May. 2024", text(message, R.id.date));
    }

    @Test
    public void sosSendsTheDriversPositionAndAServerErrorIsShown() {
        MessagesActivity screen = Robolectric.setupActivity(MessagesActivity.class);
        screen.findViewById(R.id.act_sos_travel).performClick();
        Start.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Se mando correctamente tu posición", ShadowToast.getTextOfLatestToast());
        assertEquals(19.05, server.alerts.get(0).lat, 1e-9);
        assertEquals(-98.2, server.alerts.get(0).lon, 1e-9);

        server.failNext("sendAlert");
        screen.findViewById(R.id.act_sos_travel).performClick();
        // Waits for the second toast specifically, since the success toast stays the latest one
        // until the error toast replaces it.
        Start.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Error en boton de pánico, intenta nuevamente", ShadowToast.getTextOfLatestToast());
        // The failed attempt stored no alert, so only the first one remains.
        assertEquals(1, server.alerts.size());
    }

    @Test
    public void theHelpScreenShowsAndCallsTheSupportPhone() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // Polled because the phone number is loaded from the server after the activity starts.
        Start.until(() -> text(about, R.id.act_phone_about).equals(server.seed.supportPhone));
        about.phoneEvent(null);
        // The call intent is recorded on the shadow rather than dispatched, so its action and tel:
        // URI can be read back.
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + server.seed.supportPhone, call.getDataString());
    }
}
