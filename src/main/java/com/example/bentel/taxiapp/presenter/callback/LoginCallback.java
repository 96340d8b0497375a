package com.example.bentel.taxiapp.presenter.callback;

/**
 * Result of a sign-in: signed in with a vehicle, signed in without one, or refused.
 */
public interface LoginCallback {
    void onLoginSucces();

    void onLoginError(String message);

    void onAsignarVehiculo();
}
