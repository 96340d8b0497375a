/*
 * Signs a driver in with the typed email and password, or through facial verification that, on
 * success, repeats the password sign-in using the email and password held by the session. Both
 * paths end in LoginPresenter, which reports back through onLoginSucces, onLoginError or
 * onAsignarVehiculo. The field idMatti carries the verified identity from onSuccess to those
 * callbacks, where it is handed to SosPresenter.
 */
package com.example.bentel.taxiapp.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.presenter.callback.LoginCallback;
import com.example.bentel.taxiapp.presenter.implementations.LoginPresenter;
import com.example.bentel.taxiapp.presenter.implementations.SosPresenter;
import com.lannenex.mati_kyc_sdk.LoginError;
import com.lannenex.mati_kyc_sdk.LoginResult;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.MatiCallback;
import com.lannenex.mati_kyc_sdk.MatiCallbackManager;
import com.lannenex.mati_kyc_sdk.MatiLoginManager;

import java.util.List;

public class LoginActivity extends AppCompatActivity implements LoginCallback, MatiCallback {

    private static final int PERMISSION_REQUEST_CODE = 100;
    /** The app's client id at the identity-verification service. */
    public static final String MATI_CLIENT_ID = "taxiapp";

    private LoginPresenter loginPresenter;
    private EditText emailEditText;
    private EditText passwordEditText;
    private SosPresenter sosPresenter;
    /**
     * Created with the activity, so it exists before onCreate registers it with MatiLoginManager
     * and before onActivityResult forwards anything to it.
     */
    private final MatiCallbackManager matiCallbackManager = MatiCallbackManager.createNew();
    /**
     * Identity id from a successful facial verification, or null after a password sign-in.
     */
    private String idMatti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailEditText = findViewById(R.id.act_login_email);
        passwordEditText = findViewById(R.id.act_login_password);
        loginPresenter = new LoginPresenter(this, this);
        sosPresenter = new SosPresenter(this, null);
        MatiLoginManager.getInstance().registerCallback(matiCallbackManager, this);

        // Only the permissions that Utils.ValidatePermission returns are requested, and no prompt
        // is shown when that list is empty.
        List<String> permissions = Utils.ValidatePermission(this);
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Facial login signs in again with the credentials of the last sign-in.
        if (!loginPresenter.getGlobalsession().GetDataLoginRespaldo().isEmpty()) {
            findViewById(R.id.act_login_facial).setVisibility(View.VISIBLE);
        }
    }

    public void login(View view) {
        Utils.hideKeyboard(this);
        idMatti = null; // a password sign-in stores no face identity
        Alerts.showProgressDialog(this, getString(R.string.login_progress));
        // The email is trimmed but the password is passed as typed, so spaces in it count.
        loginPresenter.login(emailEditText.getText().toString().trim(), passwordEditText.getText().toString());
    }

    public void loginFacial(View view) {
        loginPresenter.setLoginFAcial(v -> {
            // TextUtils.isEmpty is true for both null and an empty string, so in either case no
            // identity id is set on the SDK.
            Mati.init(this, MATI_CLIENT_ID).setIdentityId(TextUtils.isEmpty(loginPresenter.idMatti) ? null : loginPresenter.idMatti);
            MatiLoginManager.getInstance().login(this);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        matiCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Stored before the login starts, so that onLoginSucces or onAsignarVehiculo can pass it
        // on when they run after the presenter answers.
        idMatti = loginResult.getIdentityId();
        Alerts.showProgressDialog(this, getString(R.string.login_progress));
        loginPresenter.login(loginPresenter.getGlobalsession().GetEmailRespaldo(), loginPresenter.getGlobalsession().GetPasswordRespaldo());
    }

    @Override
    public void onCancel() {
        Alerts.showToastMessage(this, R.string.login_facial_cancel);
    }

    @Override
    public void onError(LoginError loginError) {
        Alerts.showToastMessage(this, R.string.login_facial_error);
    }

    @Override
    public void onLoginSucces() {
        Alerts.stopProgressDialog();
        // Once signed in, the identity that passed facial login is kept under the driver's email.
        if (idMatti != null) {
            sosPresenter.setIdMatti(idMatti);
        }
        Intent intent = new Intent(this, MainMenuActivity.class);
        // NEW_TASK together with CLEAR_TASK removes this screen and everything below it, so Back
        // from the main menu does not return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onLoginError(String message) {
        Alerts.stopProgressDialog();
        Alerts.showToastMessage(this, message);
    }

    @Override
    public void onAsignarVehiculo() {
        Alerts.stopProgressDialog();
        if (idMatti != null) {
            sosPresenter.setIdMatti(idMatti);
        }
        // Unlike onLoginSucces, no flags are set, so the login screen stays below vehicle
        // selection.
        Intent intent = new Intent(this, SelectVehicleActivity.class);
        intent.putExtra("delete", getString(R.string.status_yes));
        startActivity(intent);
    }
}
