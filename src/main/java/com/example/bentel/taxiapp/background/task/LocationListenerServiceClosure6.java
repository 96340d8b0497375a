package com.example.bentel.taxiapp.background.task;

import com.example.bentel.taxiapp.model.DriverTracker;
import com.example.bentel.taxiapp.presenter.callback.OnFinishTravel;

/**
 * Ride-finish callback that simply resumes polling whether the request succeeds or fails.
 */
class LocationListenerServiceClosure6 implements OnFinishTravel {

    final LocationListenerService service;

    LocationListenerServiceClosure6(LocationListenerService service) {
        this.service = service;
    }

    @Override
    public void onRouteResponse(DriverTracker tracker) {
        // getTracking also reschedules the 5-second loop, so polling continues either way.
        this.service.getTracking();
    }

    @Override
    public void onError(String error) {
        this.service.getTracking();
    }
}
