/*
 * Plain holder mixing identifiers, trip figures kept as text, a boolean result and a message
 * string.
 */
package com.example.bentel.taxiapp.model;

public class DriverTracker {
    public String driverId;
    public String operadorId;
    public String time;
    public String created;
    public String total;
    public String client_destination;
    public String client_current_location;
    public String distance;
    public String finish;
    /**
     * The only non-string field; it is false until set.
     */
    public boolean result;
    public String msg;
}
