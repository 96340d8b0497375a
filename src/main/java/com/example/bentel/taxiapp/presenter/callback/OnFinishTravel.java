package com.example.bentel.taxiapp.presenter.callback;

import com.example.bentel.taxiapp.model.DriverTracker;

/**
 * Result of a ride step (start, finish, cancel, reject).
 */
public interface OnFinishTravel {
    /**
     * Success may carry an empty DriverTracker, or one that holds only result and msg.
     */
    void onRouteResponse(DriverTracker tracker);

    void onError(String message);
}
