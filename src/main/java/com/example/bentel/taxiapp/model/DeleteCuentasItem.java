/*
 * Request holder; lat and lon default to zero, and all string fields start null.
 */
package com.example.bentel.taxiapp.model;

public class DeleteCuentasItem {
    public String date;
    public String password;
    public double lat = 0.0;
    public double lon = 0.0;
    public String cuenta;
    public String motivo;

}
