/*
 * Three separate results: a status string, the statistics object, and the current balance as text.
 */
package com.example.bentel.taxiapp.presenter.callback;

import com.example.bentel.taxiapp.model.UserEstadisticasResponse;

/**
 * Driver statistics, rating/version and current balance.
 */
public interface onStats {
    void onGetStats(String status);

    void onGetStadisticas(UserEstadisticasResponse userEstadisticasResponse);

    void onsetSaldoACtual(String saldoActual);
}
