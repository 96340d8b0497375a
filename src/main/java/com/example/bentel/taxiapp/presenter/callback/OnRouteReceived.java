package com.example.bentel.taxiapp.presenter.callback;

import com.example.bentel.taxiapp.model.maps.GMapsResponse;

/**
 * Route answer of the maps service.
 */
public interface OnRouteReceived {
    void onRouteResponse(GMapsResponse response);
}
