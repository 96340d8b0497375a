/*
 * Request holder; coordinates default to zero, and the five string fields start null.
 */
package com.example.bentel.taxiapp.model;

public class NewCuentaBancaria {
    public double lat = 0.0;
    public double lon = 0.0;
    public String date;
    public String tipoCuenta;
    public String password;
    public String numero;
    public String banco;
}
