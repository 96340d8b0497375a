package com.example.bentel.taxiapp.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.presenter.callback.LoginCallback;
import com.example.bentel.taxiapp.presenter.implementations.LoginPresenter;

import java.util.List;

public class LoginActivity extends AppCompatActivity implements LoginCallback {

    private static final int PERMISSION_REQUEST_CODE = 100;

    private LoginPresenter loginPresenter;
    private EditText emailEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailEditText = findViewById(R.id.act_login_email);
        passwordEditText = findViewById(R.id.act_login_password);
        loginPresenter = new LoginPresenter(this, this);

        List<String> permissions = Utils.ValidatePermission(this);
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    public void login(View view) {
        Utils.hideKeyboard(this);
        Alerts.showProgressDialog(this, getString(R.string.login_progress));
        loginPresenter.login(emailEditText.getText().toString().trim(), passwordEditText.getText().toString());
    }

    @Override
    public void onLoginSucces() {
        Alerts.stopProgressDialog();
        Intent intent = new Intent(this, MainMenuActivity.class);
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
        Intent intent = new Intent(this, SelectVehicleActivity.class);
        intent.putExtra("delete", getString(R.string.status_yes));
        startActivity(intent);
    }
}
