package com.example.bentel.taxiapp.presenter.callback;

import com.example.bentel.taxiapp.model.referenciaResponse;

/**
 * Payment reference for a balance top-up.
 */
public interface onReferenciaPago {
    void onSucces(referenciaResponse response);

    void onError(String message);
}
