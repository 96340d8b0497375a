/*
 * Request holder; coordinates default to zero, while idViaje and idAuto start explicitly null
 * until set.
 */
package com.example.bentel.taxiapp.model;

public class DetailTravelRequest {
    public String date;
    public String password;
    public double lat = 0.0;
    public double lon = 0.0;
    public String idViaje = null;
    public String idAuto = null;
}
