/*
 * Displays one message passed in as JSON: its text, a date rewritten with a Spanish month
 * abbreviation, the time of day and an optional image loaded with Picasso. The date and time come
 * from splitting the fecha field on a space, and each part is guarded, so bad input only leaves
 * that label unchanged or blank. An SosPresenter is created with this activity as its SosCallback.
 * onSosTravelClick sends the stored session email and password through it, and the success or
 * error result comes back as a toast.
 */
package com.example.bentel.taxiapp.view.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.model.MessagesComunicadosModel;
import com.example.bentel.taxiapp.presenter.callback.SosCallback;
import com.example.bentel.taxiapp.presenter.implementations.SosPresenter;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

public class UniqeMessageActivity extends AppCompatActivity implements SosCallback {
    MessagesComunicadosModel messagesComunicadosModel;
    private SosPresenter SosPresenter;
    TextView txtBrandVehicle;
    TextView date;
    TextView hour;
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uniqe_message);
        ButterKnife.bind(this);
        // Requires a "uniqueMessage" extra holding MessagesComunicadosModel JSON; without extras
        // this throws before any label is filled.
        String messagesComunicadosModel_string = getIntent().getExtras().getString("uniqueMessage");
        messagesComunicadosModel = new Gson().fromJson(messagesComunicadosModel_string, MessagesComunicadosModel.class);

        txtBrandVehicle.setText(messagesComunicadosModel.mensaje);
        try {
            // Expects fecha as year-month-day, then a space and the time. The date part is split
            // on dashes and reordered as day, month name, year.
            String[] split = messagesComunicadosModel.fecha.split(" ")[0].split("\\-");
            String day = split[2];
            String mes = split[1];
            String year = split[0];
            int valorMes = Integer.parseInt(mes);
            String month = "";
            // A month number outside 1 to 12 leaves the name empty; a non-numeric month throws,
            // and the date label is left unchanged.
            switch (valorMes) {
                case 1:
                    month = "Ene.";
                    break;
                case 2:
                    month = "Feb.";
                    break;
                case 3:
                    month = "Marz.";
                    break;
                case 4:
                    month = "Abr.";
                    break;
                case 5:
                    month = "May.";
                    break;
                case 6:
                    month = "Jun.";
                    break;
                case 7:
                    month = "Jul.";
                    break;
                case 8:
                    month = "Ago.";
                    break;
                case 9:
                    month = "Sep.";
                    break;
                case 10:
                    month = "Oct.";
                    break;
                case 11:
                    month = "Nov.";
                    break;
                case 12:
                    month = "Dic.";
                    break;
            }
            date.setText(String.format("%s %s %s", day, month, year));
        } catch (Exception e) {
        }
        // If fecha has no time part, the hour is blanked; a date that did parse stays.
        try {
            hour.setText(messagesComunicadosModel.fecha.split(" ")[1]);
        } catch (Exception e) {
            hour.setText("");
        }
        // A null image hides the view; if the load fails, ic_icon_user is shown instead.
        if (messagesComunicadosModel.imagen != null) {
            image.setVisibility(View.VISIBLE);
            Picasso.with(this)
                    .load(messagesComunicadosModel.imagen)
                    .error(R.drawable.ic_icon_user)
                    .into(image);
        } else {
            image.setVisibility(View.GONE);
        }
        // Created last; onSosTravelClick depends on it, and this activity receives its results as
        // the callback.
        SosPresenter = new SosPresenter(this, this);
    }

    public void selectVehicleBack() {
        finish();
    }

    public void act_select_vehicle_back() {
        finish();
    }

    public void onSosTravelClick() {
        // The credentials are read from the presenter's global session at click time, not stored
        // by this activity.
        SosPresenter.getSOS(SosPresenter.getGlobalsession().GetEmail(), SosPresenter.getGlobalsession().GetPassword());
    }

    @Override
    public void onSuccesSos() {
        Alerts.showToastMessage(this, "Se mando correctamente tu posici\u00f3n");

    }

    @Override
    public void onErrorSos(String error) {
        Alerts.showToastMessage(this, error);
    }
}
