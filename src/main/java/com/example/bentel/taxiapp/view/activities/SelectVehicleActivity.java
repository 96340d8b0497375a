/*
 * Lists the free vehicles the user can pick and assigns the chosen one. initConfigSelectVehicle
 * reads the session credentials and requests free vehicles; the results fill the RecyclerView
 * through VehicleAdapter, which gets this activity as its callback. Picking a vehicle shows a
 * progress dialog and calls setSelectVehicle. On success the activity logs in again with the same
 * credentials. A successful login then either opens MainMenuActivity in a fresh task or just
 * finishes, depending on the intent's "delete" extra. When "delete" equals status_yes, the back
 * and SOS controls are hidden and the stored login data is overwritten with dialog_empty.
 */
package com.example.bentel.taxiapp.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.model.Vehiculos;
import com.example.bentel.taxiapp.presenter.callback.LoginCallback;
import com.example.bentel.taxiapp.presenter.callback.SelectVehicleCallback;
import com.example.bentel.taxiapp.presenter.callback.SosCallback;
import com.example.bentel.taxiapp.presenter.implementations.LoginPresenter;
import com.example.bentel.taxiapp.presenter.implementations.SelectVehiclePresenter;
import com.example.bentel.taxiapp.presenter.implementations.SosPresenter;
import com.example.bentel.taxiapp.view.adapters.VehicleAdapter;

public class SelectVehicleActivity extends AppCompatActivity
        implements LoginCallback, SelectVehicleCallback, SosCallback {

    @BindView(R.id.act_select_vehicle_back)
    ImageButton mBackImageButton;

    @BindView(R.id.act_select_vehicle)
    RecyclerView mSelectVehicleRecyclerView;

    @BindView(R.id.act_select_vehicle_title)
    TextView mTitleTextView;

    @BindView(R.id.act_select_vehicle_no_content)
    FrameLayout mNoContentFrameLayout;

    @BindView(R.id.act_sos_travel)
    LinearLayout sosTravelLinearLayout;

    private LoginPresenter loginPresenter;
    private SelectVehiclePresenter selectVehiclePresenter;
    private VehicleAdapter vehicleAdapter;
    private SosPresenter SosPresenter;

    /**
     * Set to an empty string in onCreate, then replaced by the session's stored login data in
     * initConfigSelectVehicle.
     */
    private String dataLogin;

    private String email;
    private String password;

    /**
     * Method Activity Life Cycle Create
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vehicle);

        ButterKnife.bind(this);


        dataLogin = "";
        initConfigSelectVehicle();

        // Requires the launching intent to carry a "delete" string extra; the same extra decides
        // the navigation in onLoginSucces.
        if(getIntent().getExtras().getString("delete").equals(getString(R.string.status_yes))) {
            mBackImageButton.setVisibility(View.GONE);
            sosTravelLinearLayout.setVisibility(View.GONE);
            loginPresenter.getGlobalsession().SetDataLogin(getString(R.string.dialog_empty));
        }

        // Created after initConfigSelectVehicle, so onSosTravelClick depends on onCreate having
        // completed.
        SosPresenter = new SosPresenter(this, this);
    }

    /**
     * Method Init Configuration SelectVehicleActivity
     */
    public void initConfigSelectVehicle() {
        // The action bar is hidden because the layout provides its own back button and title view.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setTitle("");

        loginPresenter = new LoginPresenter(this, this);
        selectVehiclePresenter = new SelectVehiclePresenter(this, this);

        email = loginPresenter.getGlobalsession().GetEmail();
        password = loginPresenter.getGlobalsession().GetPassword();
        dataLogin = loginPresenter.getGlobalsession().GetDataLogin();

        mSelectVehicleRecyclerView.setHasFixedSize(true);
        mSelectVehicleRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));


        // Starts the free-vehicle request; the result arrives in onSuccesGetFreeVehicle or
        // onErrorGetFreeVehicle.
        selectVehiclePresenter.getFreeVehicle(email, password);
    }

    /**
     * Method Back Activity
     */
    @OnClick(R.id.act_select_vehicle_back)
    public void selectVehicleBack() {
        finish();
    }

    @Override
    public void onLoginSucces() {
        Alerts.stopProgressDialog();
        // When "delete" equals status_yes, there is no earlier screen to return to, so
        // MainMenuActivity is started instead of finishing.
        if(getIntent().getExtras().getString("delete").equals(getString(R.string.status_yes))) {
            Intent intent = new Intent(this, MainMenuActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the existing activities from the task, so
            // Back from the main menu does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else finish();
    }

    @Override
    public void onLoginError(String error) {
        Alerts.stopProgressDialog();
        Alerts.showAlertMessage(this, error);
    }

    @Override
    public void onAsignarVehiculo() {
        Alerts.stopProgressDialog();
        Alerts.showAlertMessage(this, getString(R.string.dialog_error_select_vehicle));
    }

    @Override
    public void onSuccesSelectVehicle(String id) {
        Alerts.showProgressDialog(this, getString(R.string.act_select_vehicle_select_vehicle));

        selectVehiclePresenter.setSelectVehicle(email, password, id);
    }

    @Override
    public void onSuccesGetFreeVehicle(Vehiculos freeVehicles) {
        try {
            // The null check runs first, so size() is only called on an existing list. Any
            // exception while filling the list falls back to the same "no free vehicle" title.
            if (freeVehicles.vechiculos == null || freeVehicles.vechiculos.size() == 0) {
                mTitleTextView.setText(getString(R.string.act_select_vehicle_no_free_vehicle));
            } else {
                mNoContentFrameLayout.setVisibility(View.GONE);
                mSelectVehicleRecyclerView.setVisibility(View.VISIBLE);
                vehicleAdapter = new VehicleAdapter(this, freeVehicles.vechiculos, this);
                mSelectVehicleRecyclerView.setAdapter(vehicleAdapter);
            }
        } catch (Exception e) {
            mTitleTextView.setText(getString(R.string.act_select_vehicle_no_free_vehicle));
        }

    }

    @Override
    public void onErrorGetFreeVehicle(String error) {
        mTitleTextView.setText(error);
    }

    @Override
    public void onSuccesSelectVehicle() {
        loginPresenter.login(email, password);
    }

    @Override
    public void onErrorSelectVehicle(String error) {
        Alerts.stopProgressDialog();
        Alerts.showToastMessage(this, error);
    }

    /**
     * Reads the credentials fresh from the SOS presenter's session rather than using the email and
     * password fields.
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
