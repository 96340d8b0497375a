/*
 * Covers requesting payment references on RefPagoActivity and showing one in DialogOxxoActivity,
 * plus the EstadoCuentaActivity statement with its weekly and monthly views. The request helper
 * opens the amount dialog, picks an amount by spinner position and accepts. It then waits until
 * either a new activity was started or the latest alert dialog is no longer a progress dialog, and
 * returns the started intent or null. Rows are read through BankAccountsTest.row, and failures are
 * queued with failNext just before the request they should hit.
 */
package com.example.bentel.taxiapp.view.activities;

import static com.example.bentel.taxiapp.view.activities.BankAccountsTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.stubs.Start;
import com.example.bentel.taxiapp.stubs.TaxiServer;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Payment references (RefPagoActivity, DialogOxxoActivity) and the statement (EstadoCuentaActivity) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentAndStatementTest {

    private final TaxiServer server = TaxiServer.start();

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Asks for a reference of the amount at that place of the dialog's choices; returns the screen it opens. */
    private static Intent request(RefPagoActivity screen, int amount) {
        screen.findViewById(R.id.fr_add_pay_button).performClick();
        // getRootView reaches the dialog's whole view tree from the spinner, so the accept button
        // can be found in the same tree.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.spinner2).getRootView();
        ((Spinner) dialog.findViewById(R.id.spinner2)).setSelection(amount);
        // One idle pass lets the spinner selection be delivered before accept is tapped.
        Start.until(() -> true);
        dialog.findViewById(R.id.acceptDepositar).performClick();
        Intent[] next = new Intent[1];
        // Success starts DialogOxxoActivity and fills next[0]; failure swaps the progress dialog
        // for an error alert and leaves next[0] null.
        Start.until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return next[0];
    }

    @Test
    public void aDriverRequestsTwoReferencesSeesEachAndBothListedAndAServerErrorIsShown() throws Exception {
        BankAccountsTest.signedIn();
        RefPagoActivity screen = Robolectric.setupActivity(RefPagoActivity.class);
        assertEquals("No hay referencias", text(screen.getWindow().getDecorView(), R.id.TitleHistory));

        // The reference screen is built from the first request's intent and kept while a second
        // reference is requested.
        DialogOxxoActivity oxxo = Robolectric.buildActivity(DialogOxxoActivity.class, request(screen, 2)).setup().get();
        Start.until(() -> true);
        request(screen, 0);
        // Spinner position 2 gave 1000 and position 0 gave 300, stored on the server in request
        // order.
        assertEquals("1000 300", server.refs.get(0).monto + " " + server.refs.get(1).monto);
        String first = server.refs.get(0).referencia, second = server.refs.get(1).referencia;
        // The dialog shows the first reference with its amount formatted to two decimals.
        assertEquals(first + " $ 1000.00", text(oxxo.getWindow().getDecorView(), R.id.ref_donate_oxxo) + " " + text(oxxo.getWindow().getDecorView(), R.id.amount_pay));
        RecyclerView list = screen.findViewById(R.id.act_bank_account);
        assertEquals(first, text(row(list, 0), R.id.item_plate_vehicle));
        assertEquals(second, text(row(list, 1), R.id.item_plate_vehicle));

        server.failNext("abonarSaldo");
        // A failed request starts nothing, so request returns null and the error message is read
        // from the latest alert dialog.
        assertEquals(null, request(screen, 1));
        assertEquals("Error, intenta mas tarde", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A freshly opened screen reloads the list, which still holds two references because the
        // failed request added none.
        assertEquals(2, Robolectric.setupActivity(RefPagoActivity.class).<RecyclerView>findViewById(R.id.act_bank_account).getAdapter().getItemCount());
    }

    @Test
    public void theStatementShowsTheLastWeeksRidesAndTheMonthsOfTheYearAndAServerError() throws Exception {
        BankAccountsTest.signedIn();
        EstadoCuentaActivity screen = Robolectric.setupActivity(EstadoCuentaActivity.class);
        RecyclerView list = screen.findViewById(R.id.act_estado_cuenta_list);
        Start.until(() -> list.getAdapter() != null);
        // the seed's rides: 85.00 (cash, yesterday), 120.00 (card, 3 days ago), 60.00 (40 days ago); 10 % commission
        assertEquals("Saldo $ 223.50", text(screen.getWindow().getDecorView(), R.id.act_estado_cuenta_saldo));
        // Only two rows, because the ride from 40 days ago falls outside the last week while the
        // ones from 1 and 3 days ago fall inside it.
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        assertEquals("MXN $ 85.00 Av. Juárez 1500, Centro", text(newest, R.id.cantidad) + " " + text(newest, R.id.address));
        // The row title joins the newest ride's id, server.rides.get(0), with its payment type.
        assertEquals("Viaje " + server.rides.get(0).id + " - Efectivo", text(newest, R.id.tipo_pago));

        // Kept so the wait below can end when showMensual has replaced the adapter with a
        // different one.
        RecyclerView.Adapter<?> weekly = list.getAdapter();
        screen.showMensual(null);
        Start.until(() -> list.getAdapter() != weekly);
        // Expected rows: one per calendar month that holds any seeded ride, newest month first,
        // each with its count. If the 1- and 3-day-old rides share a month and the 40-day-old one
        // falls in an earlier month, the text is "2 Viajes, 1 Viajes, "; if the first two fall
        // into different months, three rows of 1 are expected.
        Map<YearMonth, Integer> months = new TreeMap<>(Comparator.reverseOrder());
        for (int daysAgo : new int[]{1, 3, 40}) {
            months.merge(YearMonth.from(LocalDate.now().minusDays(daysAgo)), 1, Integer::sum);
        }
        StringBuilder shown = new StringBuilder(), expected = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            shown.append(text(row(list, i), R.id.viajes)).append(", ");
        }
        months.values().forEach(n -> expected.append(n).append(" Viajes, "));
        assertEquals(expected.toString(), shown.toString());

        // showSemanal fetches the weekly list again; with that call failing, the wait ends on the
        // error toast.
        server.failNext("getL7");
        screen.showSemanal(null);
        Start.until(() -> "Error, intenta nuevamente".equals(ShadowToast.getTextOfLatestToast()));
    }
}
