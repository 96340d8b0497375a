/*
 * Plain holder of three string fields with no logic.
 */
package com.example.bentel.taxiapp.model;

public class NotificationModel {
    public String msg;
    public String referencia;
    public String tipo;
}
