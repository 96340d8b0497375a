package com.example.bentel.taxiapp.presenter.callback;

/**
 * Result of sending an SOS alert.
 */
public interface SosCallback {
    void onSuccesSos();

    void onErrorSos(String message);
}
