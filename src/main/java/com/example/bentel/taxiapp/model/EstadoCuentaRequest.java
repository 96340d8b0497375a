/*
 * Request holder of four string fields with no defaults.
 */
package com.example.bentel.taxiapp.model;

public class EstadoCuentaRequest {
    public String date;
    public String password;
    public String start;
    public String end;
}
