/*
 * Drives the bank accounts list and the new-account form against a local TaxiServer, and reads the
 * driver's account list on the server (stored) to check what each tap saved. The helpers build on
 * each other: tap clicks and lets the main thread run, choose picks an item in the latest dialog's
 * list, and add fills and submits the form. row binds one adapter position into a fresh view
 * holder, and option taps a row, confirms a choice in its dialog and waits for the list to be
 * fetched again. The second test checks the form's refusal toasts and that no server call was
 * made.
 */
package com.example.bentel.taxiapp.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.model.ListCuentas;
import com.example.bentel.taxiapp.stubs.Start;
import com.example.bentel.taxiapp.stubs.TaxiServer;
import com.suke.widget.SwitchButton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bank accounts of CuentasBancariasActivity and DialogNewCuentaActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BankAccountsTest {

    private final TaxiServer server = TaxiServer.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ListCuentas> stored = server.driver("conductor@example.com").cuentas;

    /** Signs the seed's driver in the way LoginPresenter stores it. */
    static void signedIn() throws Exception {
        Start.phone();
        new Globalsession(RuntimeEnvironment.getApplication()).SetDataLogin("{\"auth\":true,\"driver\":{\"id\":\"7\","
                + "\"id_driver\":\"107\",\"email\":\"conductor@example.com\",\"password\":\"taxi1234\"}}");
    }

    /** A tap, then the main thread's turn (ButterKnife takes one tap a turn). */
    private static void tap(View v) {
        v.performClick();
        Start.until(() -> true);
    }

    private static void choose(int position) {
        // The picker dialog that was opened last holds the list to choose from.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list);
        // The position is passed as both the position and the item id, with no view.
        list.performItemClick(null, position, position);
    }

    private void add(int type, int bank, String number) {
        // Each account is entered on a newly opened form.
        DialogNewCuentaActivity form = Robolectric.setupActivity(DialogNewCuentaActivity.class);
        tap(form.findViewById(R.id.tipo_cuenta));
        choose(type);
        tap(form.findViewById(R.id.list_banco));
        choose(bank);
        ((EditText) form.findViewById(R.id.num_cuenta)).setText(number);
        tap(form.findViewById(R.id.add_cuenta));
        // The form finishing marks the account as submitted, so the next add or list refresh sees
        // it.
        Start.until(form::isFinishing);
    }

    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // View type 0 is used for every row, and each call binds a new holder, so the returned
        // view is a detached copy and not the list's on-screen child.
        RecyclerView.ViewHolder row = a.createViewHolder(list, 0);
        a.bindViewHolder(row, i);
        return row.itemView;
    }

    private void option(RecyclerView list, int row, int choice) {
        // The adapter shown now is kept so the wait can detect when a new one replaces it.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        tap(row(list, row));
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Choice 0 sets the account active and choice 1 deletes it; the positive button applies
        // the checked choice.
        options.getListView().setItemChecked(choice, true);
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The hidden-list case covers a refetch that leaves nothing to show, as after the last
        // account is deleted.
        Start.until(() -> list.getAdapter() != shown || list.getVisibility() == View.GONE); // the list is fetched again
    }

    @Test
    public void aDriverAddsTwoAccountsSetsTheSecondActiveAndDeletesTheFirst() throws Exception {
        signedIn();
        ActivityController<CuentasBancariasActivity> screen = Robolectric.buildActivity(CuentasBancariasActivity.class).setup();
        TextView title = screen.get().findViewById(R.id.act_bank_account_title);
        // The empty-state title proves the first fetch found no accounts.
        Start.until(() -> title.getText().toString().equals(app.getString(R.string.act_no_bank_account_bank)));

        add(1, 44, "012180001234567890"); // a debit card of the last bank, code 45
        add(0, 0, "4152313412341234");
        // Pausing and resuming makes the screen fetch its list again, now with both accounts.
        screen.pause().resume();
        RecyclerView list = screen.get().findViewById(R.id.act_bank_account);
        Start.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The debit account added first is on row 0, and the account from bank position 0 is on
        // row 1.
        assertEquals("BANCO BANCREA, S.A.", ((TextView) row(list, 0).findViewById(R.id.item_name_bank_account)).getText());
        assertEquals("BANCO NACIONAL DE MEXICO, S.A.", ((TextView) row(list, 1).findViewById(R.id.item_name_bank_account)).getText());
        // Type position 1 is stored as tipo 2 and bank position 44 as banco 45; the first account
        // added is stored active.
        assertEquals("2 45 true", stored.get(0).tipo + " " + stored.get(0).banco + " " + stored.get(0).estatus);

        option(list, 1, 0); // set active
        // Activating the second account deactivates the first, so only one stays active.
        assertEquals("false true", stored.get(0).estatus + " " + stored.get(1).estatus);
        assertTrue(((SwitchButton) row(list, 1).findViewById(R.id.item_active_bank_account)).isChecked());

        option(list, 0, 1); // delete
        // After row 0 is deleted, the second account is first in the server list and is still
        // active.
        assertEquals("4152313412341234 true", stored.get(0).cuenta + " " + stored.get(0).estatus);
        assertEquals("4152313412341234", ((TextView) row(list, 0).findViewById(R.id.item_acocunt_account)).getText());

        View empty = screen.get().findViewById(R.id.act_bank_account_no_content);
        // The next listaCuentas request fails, which hides the list and shows the error title and
        // empty view.
        server.failNext("listaCuentas"); // the list can't be fetched: the error shows in its place
        screen.pause().resume();
        Start.until(() -> list.getVisibility() == View.GONE);
        assertEquals("Error al obtener cuentas bancarias, intenta nuevamente. true", title.getText() + " " + empty.isShown());
        // The next resume fetches successfully, so the list shows again.
        screen.pause().resume();
        Start.until(() -> list.getVisibility() == View.VISIBLE);
        option(list, 0, 1); // delete the last one
        // Deleting the only account brings back the empty title and shows the empty view.
        assertEquals(app.getString(R.string.act_no_bank_account_bank) + " true", title.getText() + " " + empty.isShown());
    }

    @Test
    public void anUnchosenTypeOrAnEmptyNumberIsRefusedBeforeTheServer() throws Exception {
        signedIn();
        DialogNewCuentaActivity form = Robolectric.setupActivity(DialogNewCuentaActivity.class);
        // Submitting with no type chosen is refused first.
        tap(form.findViewById(R.id.add_cuenta));
        assertEquals("Debes seleccionar el tipo de cuenta", ShadowToast.getTextOfLatestToast());
        tap(form.findViewById(R.id.tipo_cuenta));
        choose(0);
        tap(form.findViewById(R.id.list_banco));
        choose(2);
        tap(form.findViewById(R.id.add_cuenta));
        assertEquals("Debes escribir el número de cuenta", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server: no call was logged and nothing was stored.
        assertTrue(server.calls.isEmpty() && stored.isEmpty());
    }
}
