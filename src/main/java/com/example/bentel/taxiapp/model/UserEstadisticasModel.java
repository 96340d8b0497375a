/*
 * Request holder of coordinates that default to zero and a date string.
 */
package com.example.bentel.taxiapp.model;

public class UserEstadisticasModel {
    public double lat = 0.0;
    public double lon = 0.0;
    public String date;
}
