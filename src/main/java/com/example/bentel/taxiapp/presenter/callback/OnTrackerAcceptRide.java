/*
 * Receives the answer after a ride is accepted, with its update flag, or an error text.
 */
package com.example.bentel.taxiapp.presenter.callback;

import com.example.bentel.taxiapp.model.DriverTrackerResponse;

/**
 * Result of accepting a ride.
 */
public interface OnTrackerAcceptRide {
    void onTrackerResponse(DriverTrackerResponse response, boolean update);

    void onError(String message);
}
