/*
 * Holder of six strings; its coordinates are text, not numbers.
 */
package com.example.bentel.taxiapp.model;

public class NotificationAlertModel {
    public String nombre;
    public String fecha;
    public String lon;
    public String lat;
    public String token;
    public String Alerta;
}
