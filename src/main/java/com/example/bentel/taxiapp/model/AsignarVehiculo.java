/*
 * Request holder; coordinates default to zero, while password and imei start as fixed literals.
 */
package com.example.bentel.taxiapp.model;

public class AsignarVehiculo {

    public String vehiculo;
    public double lat = 0.0;
    public double lon = 0.0;
    public String date;
    public String password = "md5";
    public String imei ="";
}
