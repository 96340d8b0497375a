package com.example.bentel.taxiapp.presenter.callback;

/**
 * Result of activating or deleting a bank account.
 */
public interface OnEventCuentasBancarias {
    void onSucces(String message);

    void OnErrorSelect(String message);
}
