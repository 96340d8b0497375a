/*
 * Each statement period, monthly and weekly, has its own success and error method, so a screen can
 * tell which request answered.
 */
package com.example.bentel.taxiapp.presenter.callback;

import com.example.bentel.taxiapp.model.EstadoCuentaResponse;

/**
 * Monthly and weekly statement of account.
 */
public interface onEstadoCuenta {
    void onSuccesMensual(EstadoCuentaResponse response);

    void onErrorMensual(String message);

    void onSuccesSemanal(EstadoCuentaResponse response);

    void onErrorSemanal(String message);
}
