/*
 * Shows the user's bank accounts and lets the user add, select or delete one, or send an SOS.
 * onCreate binds the views, sets up the toolbar, the recycler and a BankAccountPresenter, and then
 * creates the SosPresenter. onResume asks the presenter for the list each time the screen returns,
 * so an account added in DialogNewCuentaActivity appears on coming back. The presenter answers
 * with onListCuentas or OnError. onSelectItem opens an option dialog whose select or delete
 * request shows a progress dialog, which onSucces and OnErrorSelect then close.
 */
package com.example.bentel.taxiapp.view.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.model.CuentasItem;
import com.example.bentel.taxiapp.model.ListCuentas;
import com.example.bentel.taxiapp.presenter.callback.OnBankAccountCallback;
import com.example.bentel.taxiapp.presenter.callback.OnEventCuentasBancarias;
import com.example.bentel.taxiapp.presenter.callback.SosCallback;
import com.example.bentel.taxiapp.presenter.implementations.BankAccountPresenter;
import com.example.bentel.taxiapp.presenter.implementations.SosPresenter;
import com.example.bentel.taxiapp.view.adapters.BankAccountAdapter;
import com.example.bentel.taxiapp.view.adapters.CuentasBancariasAdapter;

public class CuentasBancariasActivity extends AppCompatActivity implements OnBankAccountCallback,OnEventCuentasBancarias,SosCallback {


    /**
     * ButterKnife.bind fills these views in onCreate. They are null before that call, so
     * initConfigBankAccount must run after it.
     */
    RecyclerView mBankAccountRecyclerView;
    TextView mTitleTextView;
    FrameLayout mNoContentFrameLayout;


    AlertDialog ad_option;

    BankAccountPresenter bankAccountPresenter;

    String[] mSelectedItems;

    private SosPresenter SosPresenter;
    AlertDialog.Builder builder_canceled = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuentas_bancarias);
        ButterKnife.bind(this);

        initConfigBankAccount();

        SosPresenter = new SosPresenter(this, this);



    }

    /**
     * Blanks the toolbar title and shows the up arrow. setHasFixedSize tells the recycler that
     * item changes won't resize it, and the linear manager lists the accounts vertically.
     */
    public void initConfigBankAccount() {
        setTitle("");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bankAccountPresenter = new BankAccountPresenter(this, this);

        mBankAccountRecyclerView.setHasFixedSize(true);
        mBankAccountRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
    }

    public void frAddCuentasBancarias() {
        Intent mIntent = new Intent(this, DialogNewCuentaActivity.class);
        startActivity(mIntent);
    }
    /**
     * Reloads the list on every resume, including after returning from the add-account screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bankAccountPresenter.GetDataCuentasBancarias();
    }

    /**
     * An empty cuentas list swaps the recycler for the no-content frame and shows the no-accounts
     * title. Otherwise a new BankAccountAdapter replaces the previous one, so a reload after a
     * select or delete redraws the whole list.
     */
    @Override
    public void onListCuentas(CuentasItem listCuentas) {

        if (listCuentas.cuentas.size() == 0) {
            mNoContentFrameLayout.setVisibility(View.VISIBLE);
            mBankAccountRecyclerView.setVisibility(View.GONE);
            mTitleTextView.setText(getString(R.string.act_no_bank_account_bank));
        } else {

            mNoContentFrameLayout.setVisibility(View.GONE);
            mBankAccountRecyclerView.setVisibility(View.VISIBLE);
            new CuentasBancariasAdapter(this, listCuentas.cuentas,this);
            BankAccountAdapter bankAccountAdapter = new BankAccountAdapter(this, listCuentas.cuentas,this);
            mBankAccountRecyclerView.setAdapter(bankAccountAdapter);
        }
    }

    @Override
    public void OnError(String propMessageError) {
        mNoContentFrameLayout.setVisibility(View.VISIBLE);
        mBankAccountRecyclerView.setVisibility(View.GONE);
        // An empty message falls back to the generic error string. An IllegalArgumentException
        // here is ignored, which leaves the error views shown with the previous title.
        try {
            mTitleTextView.setText((propMessageError.isEmpty()) ? getString(R.string.dialog_error_select_bank_account) : propMessageError);
        } catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Builds a non-cancelable, single-choice dialog from the option array, with the first option
     * checked. The chosen option is read only when accept is pressed.
     */
    @Override
    public void onSelectItem(final ListCuentas listCuentas) {
        mSelectedItems = getResources().getStringArray(R.array.array_option_cuenta_bancaria);


        builder_canceled = new AlertDialog.Builder(this);
        builder_canceled.setCancelable(false);
        builder_canceled.setTitle(getString(R.string.act_select_option_bank))
                .setSingleChoiceItems(R.array.array_option_cuenta_bancaria, 0, null)
                // Set the action buttons
                .setPositiveButton(getString(R.string.status_accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // Position 0 selects the account, and any other position deletes it; for
                        // example, position 1 calls setDeleteCuentaBancaria with listCuentas.id.
                        // Both paths show a progress dialog that onSucces or OnErrorSelect later
                        // stops.
                        if (selectedPosition == 0) {
                            Alerts.showProgressDialog(CuentasBancariasActivity.this, getString(R.string.act_select_account_bank));
                            bankAccountPresenter.setSelectCuentaBancaria(listCuentas.id, CuentasBancariasActivity.this);
                        } else {
                            Alerts.showProgressDialog(CuentasBancariasActivity.this, getString(R.string.act_delete_account_bank));
                            bankAccountPresenter.setDeleteCuentaBancaria(listCuentas.id, CuentasBancariasActivity.this);
                        }


                    }
                })
                .setNegativeButton(getString(R.string.status_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder_canceled.create();

        ad_option = builder_canceled.show();
    }

    /**
     * After a successful select or delete, the list is fetched again so that the screen shows the
     * new state.
     */
    @Override
    public void onSucces(String message) {
        Alerts.stopProgressDialog();
        Alerts.showToastMessage(this, message);
        bankAccountPresenter.GetDataCuentasBancarias();
    }

    @Override
    public void OnErrorSelect(String propMessageError) {
        Alerts.stopProgressDialog();
        Alerts.showToastMessage(this, propMessageError);
    }
    /**
     * Sends the SOS with the email and password held in the presenter's session. The result
     * arrives at onSuccesSos or onErrorSos.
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
