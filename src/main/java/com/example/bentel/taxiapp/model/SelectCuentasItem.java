/*
 * Request holder; coordinates default to zero, while date, password and cuenta start null.
 */
package com.example.bentel.taxiapp.model;

public class SelectCuentasItem {
    public String date;
    public String password;
    public double lat = 0.0;
    public double lon = 0.0;
    public String cuenta;
}
