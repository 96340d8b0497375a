/*
 * Collects a new bank account. The user picks an account type and a bank from list dialogs and
 * types the number, and then addCuenta checks the form and passes it to BankAccountPresenter. Each
 * pick is stored twice: as the name shown in a TextView and as an id in typeAccount or typeBannk.
 * The presenter answers through onListCuentas, which closes the screen, or through OnError, which
 * shows the message. The SOS view uses the same SosPresenter flow as the bank accounts screen.
 */
package com.example.bentel.taxiapp.view.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.utils.Enums;
import com.example.bentel.taxiapp.model.CuentasItem;
import com.example.bentel.taxiapp.model.ItemCuenta;
import com.example.bentel.taxiapp.model.ListCuentas;
import com.example.bentel.taxiapp.presenter.callback.OnBankAccountCallback;
import com.example.bentel.taxiapp.presenter.callback.SosCallback;
import com.example.bentel.taxiapp.presenter.implementations.BankAccountPresenter;
import com.example.bentel.taxiapp.presenter.implementations.SosPresenter;
import com.example.bentel.taxiapp.view.adapters.CustomListAdapterDialog;

import java.util.List;

public class DialogNewCuentaActivity extends AppCompatActivity implements OnBankAccountCallback, SosCallback {

    TextView tipoCuenta;
    TextView listBanco;
    EditText numCuenta;
    BankAccountPresenter cuentasBancariasControll;
    private SosPresenter SosPresenter;

    /**
     * These are the ids sent to the presenter. Both start at 1 and are overwritten when the user
     * picks from setDialogCustom.
     */
    int typeAccount;
    int typeBannk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_new_cuenta);
        ButterKnife.bind(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        typeAccount = 1;
        typeBannk = 1;

        setTitle("");
        cuentasBancariasControll = new BankAccountPresenter(this, this);

        SosPresenter = new SosPresenter(this, this);


    }

    /**
     * The checks run in order and stop at the first failure: account type, then bank, then an
     * empty number, then a trimmed number shorter than 6 characters. So "12345" is rejected and
     * "123456" passes. Only after all checks pass is the progress dialog shown and the request
     * sent.
     */
    public void addCuenta(View v) {

        if (tipoCuenta.getText().toString().trim().isEmpty()) {
            Alerts.showToastMessage(this, "Debes seleccionar el tipo de cuenta");
            return;
        }
        if (listBanco.getText().toString().trim().isEmpty()) {
            Alerts.showToastMessage(this, "Debes seleccionar el tipo de banco");
            return;
        }

        if (numCuenta.getText().toString().trim().isEmpty()) {
            Alerts.showToastMessage(this, "Debes escribir el número de cuenta");
            return;
        }

        if (numCuenta.getText().toString().trim().length() < 6) {
            Alerts.showToastMessage(this, "Valida el número de cuenta");
            return;
        }

        Alerts.showProgressDialog(this, "Agregando cuenta bancaria");

        // Both ids are sent as decimal strings; for example, typeBannk 3 becomes "3".
        String typeA = String.valueOf(typeAccount);
        String typeB = String.valueOf(typeBannk);
        cuentasBancariasControll.setNewCuentaBancaria(typeA, typeB, numCuenta.getText().toString().trim());
    }

    /**
     * Reaching this callback means the account was saved, so the screen closes. The bank accounts
     * screen then reloads in its onResume.
     */
    @Override
    public void onListCuentas(CuentasItem listCuentas) {
        Alerts.showToastMessage(this, "La cuenta se genero correctamnete");
        finish();
    }

    /**
     * Stops the progress dialog opened by addCuenta before showing the message. An
     * IllegalArgumentException from either call is ignored.
     */
    @Override
    public void OnError(String propMessageError) {
        try {
            Alerts.stopProgressDialog();
            Alerts.showToastMessage(this, propMessageError);
        } catch (IllegalArgumentException ex) {
        }
    }

    @Override
    public void onSelectItem(ListCuentas listCuentas) {

    }


    /**
     * Type 1 fills the account-type field; any other type fills the bank field.
     */
    public void tipo_cuenta() {
        setDialogCustom(1, Enums.getTiposCuenta());
    }

    public void list_banco() {
        setDialogCustom(2, Enums.getTiposBancos());
    }

    /**
     * Shows a full-screen dialog that lists listCuentas. Tapping a row writes its nombre into the
     * matching TextView and its id into typeAccount for type 1, or into typeBannk otherwise, and
     * then closes the dialog.
     */
    public void setDialogCustom(final int type, final List<ItemCuenta> listCuentas) {

        final Dialog dialog = new Dialog(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_list, null);

        ListView modeList = dialogView.findViewById(R.id.custom_list);

        CustomListAdapterDialog modeAdapter = new CustomListAdapterDialog(this, listCuentas);

        modeList.setAdapter(modeAdapter);
        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                if (type == 1) {
                    tipoCuenta.setText(listCuentas.get(position).nombre);
                    // The name and the id come from the same row, so the shown text and the sent
                    // id match.
                    typeAccount = Integer.valueOf(listCuentas.get(position).id);
                } else {
                    listBanco.setText(listCuentas.get(position).nombre);
                    typeBannk = Integer.valueOf(listCuentas.get(position).id);
                }
                dialog.dismiss();
            }
        });
        // The window is sized to fill the screen before the content is set and the dialog is
        // shown.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setContentView(dialogView);
        dialog.show();

    }

    /**
     * Sends the SOS with the email and password from the presenter's session. The result arrives
     * at onSuccesSos or onErrorSos.
     */
    public void onSosTravelClick() {
        SosPresenter.getSOS(SosPresenter.getGlobalsession().GetEmail(), SosPresenter.getGlobalsession().GetPassword());
    }

    @Override
    public void onSuccesSos() {
        Alerts.showToastMessage(this, "Se mando correctamente tu posición");
    }

    @Override
    public void onErrorSos(String propMessageError) {
        Alerts.showToastMessage(this, propMessageError);
    }

}
