/*
 * Shows the payment references stored in the session and lets the user request a new one. onCreate
 * binds views, creates the reference and SOS presenters, and renders the list from Globalsession.
 * The add button opens a full-screen dialog where the amount is picked from a spinner (300, 600 or
 * 1000). Accept shows a progress dialog and asks ReferenciaPagoPresenter for a reference. The
 * presenter answers through onSucces or onError. onSucces re-renders the list and opens
 * DialogOxxoActivity with the new reference as JSON. The SOS button sends the session credentials
 * to SosPresenter, which reports back through onSuccesSos or onErrorSos.
 */
package com.example.bentel.taxiapp.view.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.model.referenciaResponse;
import com.example.bentel.taxiapp.presenter.callback.SosCallback;
import com.example.bentel.taxiapp.presenter.callback.onReferenciaPago;
import com.example.bentel.taxiapp.presenter.implementations.ReferenciaPagoPresenter;
import com.example.bentel.taxiapp.presenter.implementations.SosPresenter;
import com.example.bentel.taxiapp.view.adapters.RefPayAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RefPagoActivity extends AppCompatActivity implements onReferenciaPago,SosCallback{


    @BindView(R.id.act_bank_account)
    RecyclerView mBankAccountRecyclerView;

    ReferenciaPagoPresenter referenciaPagoPresenter;

    /**
     * Starts as an empty list so setRenderRef can check its size even when the session holds no
     * stored references.
     */
    List<referenciaResponse> referenciaResponseList=new ArrayList<>();

    /**
     * These two views are looked up by hand in onCreate rather than bound, and they must be
     * assigned before setRenderRef uses them.
     */
    FrameLayout NoteNoProspects;
    TextView TitleHistory;

    Globalsession globalsession;
    private SosPresenter SosPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ref_pago);
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The session must exist before setRenderRef reads the stored references at the end of
        // onCreate.
        globalsession=new Globalsession(this);
        // Only valid after setSupportActionBar above has installed the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("");
        referenciaPagoPresenter=new ReferenciaPagoPresenter(this,this);


        NoteNoProspects=(FrameLayout) findViewById(R.id.NoteNoProspects);
        TitleHistory=(TextView) findViewById(R.id.TitleHistory);

        mBankAccountRecyclerView.setHasFixedSize(true);
        mBankAccountRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        SosPresenter = new SosPresenter(this, this);
        setRenderRef();

    }

    /**
     * Parses the stored JSON array into referenciaResponse objects. If the stored string is empty,
     * the list keeps its previous contents. For example, on the first render that is the empty
     * list, so the placeholder is shown.
     */
    public void setRenderRef(){
        String referencia=globalsession.GetReferencias();
        if(!referencia.isEmpty()) {
            Type referenciasList = new TypeToken<ArrayList<referenciaResponse>>() {}.getType();
            referenciaResponseList = new Gson().fromJson(referencia, referenciasList);
        }
        // With no references, the placeholder frame and the "No hay referencias" title replace the
        // list. Otherwise a new adapter over the current list is installed.
        if(referenciaResponseList.size()==0){
            NoteNoProspects.setVisibility(View.VISIBLE);
            mBankAccountRecyclerView.setVisibility(View.GONE);
            TitleHistory.setText("No hay referencias");
        }else{
            NoteNoProspects.setVisibility(View.GONE);
            mBankAccountRecyclerView.setVisibility(View.VISIBLE);
            RefPayAdapter refPayAdapter=new RefPayAdapter(this,referenciaResponseList);
            mBankAccountRecyclerView.setAdapter(refPayAdapter);
        }
    }

    @OnClick(R.id.fr_add_pay_button)

    public void frAddPayButton() {
        // A new dialog and view are inflated on every tap, so no state carries over from an
        // earlier dialog.
        final Dialog dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_referencia, null);



        final EditText cantifdadPagar = (EditText) view.findViewById(R.id.cantidad_pagar);
        ImageButton close_modal =(ImageButton) view.findViewById(R.id.close_modal);
        Button acceptDepositar=(Button)view.findViewById(R.id.acceptDepositar);
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner2);

        close_modal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        final List<String> buttons = new ArrayList<String>();
        buttons.add("300");
        buttons.add("600");
        buttons.add("1000");
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, buttons);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        // The amount field stays hidden. Its text is set only by the spinner listener below, which
        // copies the chosen entry into it.
        cantifdadPagar.setVisibility(View.GONE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list that backs the adapter, so selecting position
                // 2 writes "1000".
                cantifdadPagar.setText(buttons.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        acceptDepositar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guards against an empty amount, which happens if the spinner has not yet
                // reported a selection. In that case a toast is shown and no request is sent.
                if(cantifdadPagar.getText().toString().trim().isEmpty()){
                    Alerts.showToastMessage(getApplication(), "Necesitas colocar la cantidad a depositar");
                    return;
                }
                Alerts.showProgressDialog(RefPagoActivity.this, "Generando referencia");

                referenciaPagoPresenter.getReferencia(cantifdadPagar.getText().toString().trim());

                // The dialog closes at once. The progress dialog stays up until onSucces or
                // onError stops it.
                dialog.dismiss();


            }
        });



        // Sizes the dialog window to match the parent in both directions before the content view
        // is set and the dialog is shown.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(view);
        dialog.show();

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onError(String error) {
        // An IllegalArgumentException from stopping the progress dialog is ignored so that the
        // error dialog below is still attempted.
        try {
            Alerts.stopProgressDialog();
        } catch (IllegalArgumentException iae) {
        }

        try {
            // The dialog's button has an empty handler, so pressing it only closes the dialog.
            Alerts.showDialogButtons(this, error, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {

                }
            });
        } catch (IllegalArgumentException iae) {
        }
    }

    @Override
    public void onSucces(referenciaResponse referenciaResponse) {
        // Stops the progress dialog started in the accept handler, then re-reads the session so
        // the list shows whatever references are stored at this point.
        Alerts.stopProgressDialog();
        setRenderRef();
        Intent intent= new Intent(this,DialogOxxoActivity.class);
        // The whole response is serialized to JSON under the "datos" extra for DialogOxxoActivity
        // to read.
        intent.putExtra("datos",new Gson().toJson(referenciaResponse));
        startActivity(intent);
    }
    /**
     * Reads the email and password from the SOS presenter's session on each tap, then sends them
     * with the SOS request.
     */
    @OnClick(R.id.act_sos_travel)
    public void onSosTravelClick() {
        String email = SosPresenter.getGlobalsession().GetEmail();
        String password = SosPresenter.getGlobalsession().GetPassword();
        SosPresenter.getSOS(email,password);
    }

    @Override
    public void onSuccesSos() {
        Alerts.showToastMessage(this, "Se mando correctamente tu posición");
    }

    @Override
    public void onErrorSos(String error) {
        Alerts.showToastMessage(this, error);
    }
}
