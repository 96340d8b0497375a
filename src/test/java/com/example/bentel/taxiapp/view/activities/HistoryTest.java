/*
 * Opens HistorialActivity under Robolectric for a signed-in driver and checks what it lists from
 * the TaxiServer. The history helper returns once the request has settled either way. Tests then
 * read rows straight from the adapter, tap one, and build the detail screen from the recorded
 * intent.
 */
package com.example.bentel.taxiapp.view.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.stubs.Start;
import com.example.bentel.taxiapp.stubs.TaxiServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The trip history (HistorialActivity, HistoryController, HistoryAdapter) and a trip's detail against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final TaxiServer server = TaxiServer.start();

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static HistorialActivity history() {
        HistorialActivity screen = Robolectric.setupActivity(HistorialActivity.class);
        ListView list = screen.findViewById(R.id.act_history_list);
        // A successful load sets an adapter, while a failed one only shows a toast and leaves the
        // adapter null, as the second test asserts. Waiting on either condition therefore ends in
        // both cases.
        Start.until(() -> list.getAdapter() != null || ShadowToast.shownToastCount() > 0);
        return screen;
    }

    @Test
    public void theFinishedRidesAreListedNewestFirstAndOneOpensItsDetail() throws Exception {
        BankAccountsTest.signedIn();
        HistorialActivity screen = history();
        ListView list = screen.findViewById(R.id.act_history_list);
        assertEquals(3, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list), oldest = list.getAdapter().getView(2, null, list);
        // Computed from today so that the newest seeded ride, one day old, matches on whatever day
        // the test runs.
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        assertEquals(yesterday + " 09:18 Laura Méndez $ 85.00 Efectivo", text(newest, R.id.date) + " "
                + text(newest, R.id.vehicle) + " " + text(newest, R.id.cost) + " " + text(newest, R.id.type_payment));
        assertEquals("Ana Torres Saldo", text(oldest, R.id.vehicle) + " " + text(oldest, R.id.type_payment));

        newest.performClick();
        // Robolectric records started activities without launching them, so the detail screen is
        // built from the intent that the row click left on the history screen.
        View detail = Robolectric.buildActivity(detail_history.class, shadowOf(screen).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        assertEquals(yesterday + " 09:18 Efectivo $ 85.00 3.1 km 18 min", text(detail, R.id.date_) + " " + text(detail, R.id.payment_)
                + " " + text(detail, R.id.monto_) + " " + text(detail, R.id.distancia_) + " " + text(detail, R.id.tiempo_));
    }

    @Test
    public void anEmptyHistoryListsNothingAndAServerErrorSaysSo() throws Exception {
        BankAccountsTest.signedIn();
        server.rides.clear();
        // With the rides cleared, the request still succeeds and gives an adapter with zero rows
        // rather than no adapter.
        assertEquals(0, history().<ListView>findViewById(R.id.act_history_list).getAdapter().getCount());
        server.failNext("history");
        assertEquals(null, history().<ListView>findViewById(R.id.act_history_list).getAdapter());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_error_history), ShadowToast.getTextOfLatestToast());
    }
}
