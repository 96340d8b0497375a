/*
 * Shows the driver's balance and a list of statement rows, loading the weekly statement as soon as
 * the screen opens. Both loads go through one ReferenciaPagoPresenter, which answers through the
 * onEstadoCuenta callbacks. Each success goes to showEstadoCuenta with a view type (1 weekly, 2
 * monthly), and each error becomes a toast.
 */
package com.example.bentel.taxiapp.view.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.model.EstadoCuentaResponse;
import com.example.bentel.taxiapp.presenter.callback.onEstadoCuenta;
import com.example.bentel.taxiapp.presenter.implementations.ReferenciaPagoPresenter;
import com.example.bentel.taxiapp.view.adapters.CuentasAdapter;

/**
 * Statement of account: the weekly one (one row per trip) on opening, the monthly one (one row per
 * month) on request.
 */
public class EstadoCuentaActivity extends AppCompatActivity implements onEstadoCuenta {

    private ReferenciaPagoPresenter referenciaPagoPresenter;
    private TextView saldoTextView;
    private RecyclerView estadoRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estado_cuenta);
        saldoTextView = findViewById(R.id.act_estado_cuenta_saldo);
        estadoRecyclerView = findViewById(R.id.act_estado_cuenta_list);
        // The layout manager is set before any adapter arrives, because a RecyclerView without one
        // lays out no rows.
        estadoRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        referenciaPagoPresenter = new ReferenciaPagoPresenter(this, null);
        // The View argument is never read, so passing null is enough to start the weekly load when
        // the screen opens.
        showSemanal(null);
    }

    /**
     * Public with a View parameter, the signature an android:onClick handler needs; the answer
     * arrives later in onSuccesSemanal or onErrorSemanal.
     */
    public void showSemanal(View view) {
        referenciaPagoPresenter.getEstadoCuentaSemanal(this);
    }

    public void showMensual(View view) {
        referenciaPagoPresenter.getEstadoCuentaMensual(this);
    }

    /**
     * Replaces the whole adapter on each answer rather than updating it. A saldo of 120 shows as
     * "Saldo $ 120", and typeView tells CuentasAdapter which row form to use.
     */
    private void showEstadoCuenta(EstadoCuentaResponse response, int typeView) {
        saldoTextView.setText("Saldo $ " + response.saldo);
        estadoRecyclerView.setAdapter(new CuentasAdapter(this, response.statement, typeView));
    }

    @Override
    public void onSuccesMensual(EstadoCuentaResponse response) {
        showEstadoCuenta(response, 2);
    }

    @Override
    public void onErrorMensual(String message) {
        Alerts.showToastMessage(this, message);
    }

    @Override
    public void onSuccesSemanal(EstadoCuentaResponse response) {
        showEstadoCuenta(response, 1);
    }

    @Override
    public void onErrorSemanal(String message) {
        Alerts.showToastMessage(this, message);
    }
}
