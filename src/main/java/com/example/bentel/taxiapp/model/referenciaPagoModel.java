/*
 * Request holder of four strings, with the amount held as text.
 */
package com.example.bentel.taxiapp.model;

public class referenciaPagoModel {
    public String date;
    public String password;
    public String monto;
    public String metodo;
}
