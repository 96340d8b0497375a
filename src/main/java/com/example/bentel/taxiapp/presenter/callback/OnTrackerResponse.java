/*
 * Receives the tracker's answer to a position report, split by the ride status it carries; update
 * tells whether the caller polls again.
 */
package com.example.bentel.taxiapp.presenter.callback;

import com.example.bentel.taxiapp.model.DriverTrackerResponse;

/**
 * Answer of the tracker to a position, by the ride state it reports.
 */
public interface OnTrackerResponse {
    void onTrackerResponse(DriverTrackerResponse response, boolean update);

    void onError(String message);

    void onTrackerResponseClientRequest(DriverTrackerResponse response, boolean update);

    void onTrackerResponseClientCancel(DriverTrackerResponse response, boolean update);

    void onTrackerResponseInProcess(DriverTrackerResponse response, boolean update);

    void onTrackerResponseRideProcess(DriverTrackerResponse response, boolean update);

    void onTrackerResponseFree(DriverTrackerResponse response, boolean update);

    void onTrackerResponseFreeCustomerNow(DriverTrackerResponse response, boolean update);

    /**
     * TrackerPresenter calls this right after onTrackerResponseFree when the FREE answer lists no
     * customers.
     */
    void onNoCustomer();

    /**
     * Called for the CLOSE_SESSION status, and takes no response or update flag.
     */
    void onCloseSession();
}
