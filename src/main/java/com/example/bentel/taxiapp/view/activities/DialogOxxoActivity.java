/*
 * Displays a payment reference and an amount passed in as JSON under the "datos" extra. onCreate
 * binds the two text views, sets up the toolbar and parses the extra with Gson into a
 * referenciaResponse. It then shows the response's referencia and monto.
 */
package com.example.bentel.taxiapp.view.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.model.referenciaResponse;
import com.google.gson.Gson;

public class DialogOxxoActivity extends AppCompatActivity {

    TextView ref_donate_oxxo;
    TextView amount_pay;

    referenciaResponse referenciaresponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_oxxo);
        ButterKnife.bind(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");


        // Missing extras, a missing "datos" or bad JSON fall back to an empty response rather
        // than closing the screen.
        try {
            Bundle bundle = getIntent().getExtras();
            String datos = bundle.getString("datos");
            Gson gson = new Gson();
            referenciaresponse = gson.fromJson(datos, referenciaResponse.class);

        } catch (Exception ex) {
            referenciaresponse = new referenciaResponse();
        }
        // Gson's fromJson returns null for a null string, so a missing "datos" key reaches this
        // check instead of the catch.
        if (referenciaresponse == null) {
            referenciaresponse = new referenciaResponse();
        }

        ref_donate_oxxo.setText(referenciaresponse.referencia);
        // The amount is shown with a dollar sign and a fixed ".00"; for example, monto 150 gives
        // "$ 150.00".
        amount_pay.setText("$ " + referenciaresponse.monto + ".00");


    }
}
