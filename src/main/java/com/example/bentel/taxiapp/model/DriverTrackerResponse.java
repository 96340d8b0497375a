/*
 * Response holder with the same trip fields as DriverTrackerCustomerResponse, but all held as
 * text, plus a list of those per-customer entries.
 */
package com.example.bentel.taxiapp.model;

import java.util.List;

public class DriverTrackerResponse {
    public String status;
    public String driverId;
    public String operadorId;
    public String id_request_ride;
    public String fullname;
    public String telephone;
    public String payment;
    public String client_destination;
    public String client_current_location;
    public String initial_lat;
    public String initial_long;
    public String destination_lat;
    public String destination_long;
    public String offer_fee;
    public String km_redonda;
    /**
     * This is text here, while the per-customer entry holds a field of the same name as an int.
     */
    public String id_request_ride_int;
    public String latitud_end;
    public String longitud_end;
    /**
     * Starts null; unlike History.results, no empty list is created by default.
     */
    public List<DriverTrackerCustomerResponse> customers;
    public String turno;
    public String imei;
    public String inSite;
    public String time_out;

}
