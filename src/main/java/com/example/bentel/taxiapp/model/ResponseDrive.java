/*
 * Response holder that flattens trip, client and vehicle details into text fields. Coordinates and
 * id_request_ride_int are strings, so callers must parse them. No defaults are set, so any field
 * left unassigned stays null.
 */
package com.example.bentel.taxiapp.model;

public class ResponseDrive {
    public String status;
    public String title;
    public String message;
    public String id_request_ride;
    public String client_destination;
    public String id_request_ride_int;
    public String destination_lat;
    public String destination_long;
    public String initial_lat;
    public String initial_long;
    public String payment;

    public String fullname;
    public String telephone;
    public String client_current_location;
    public String imei;

    public String marca;
    public String modelo;
    public String color;
    public String placas;
}
