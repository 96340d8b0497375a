/*
 * Reports the free vehicles for the driver and the result of assigning one; success comes in two
 * forms, with and without the vehicle id.
 */
package com.example.bentel.taxiapp.presenter.callback;

import com.example.bentel.taxiapp.model.Vehiculos;

/**
 * Vehicle list and vehicle assignment.
 */
public interface SelectVehicleCallback {
    void onSuccesGetFreeVehicle(Vehiculos vehiculos);

    void onErrorGetFreeVehicle(String message);

    void onSuccesSelectVehicle(String vehiculoId);

    void onSuccesSelectVehicle();

    void onErrorSelectVehicle(String message);
}
