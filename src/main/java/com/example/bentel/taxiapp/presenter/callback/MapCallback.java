package com.example.bentel.taxiapp.presenter.callback;

import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Route line for the map; null when no route could be had.
 */
public interface MapCallback {
    /**
     * Also called with null on every failure, so implementations must check for it.
     */
    void onSuccesMap(PolylineOptions polylineOptions);
}
