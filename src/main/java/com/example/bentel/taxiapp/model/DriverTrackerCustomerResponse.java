/*
 * Holds one entry of DriverTrackerResponse.customers; the two offers are doubles and
 * id_request_ride_int is an int.
 */
package com.example.bentel.taxiapp.model;

public class DriverTrackerCustomerResponse {
    public int id_request_ride_int;
    public double offer_client;
    public double offer_fee;
    public String fullname;
    public String id_request_ride;
    public String client_destination;
    /**
     * Coordinates are kept as text, so callers must parse them before use.
     */
    public String destination_lat;
    public String destination_long;
    public String payment;
    public String client_current_location;
    public String telephone;
    public String initial_lat;
    public String initial_long;
}
