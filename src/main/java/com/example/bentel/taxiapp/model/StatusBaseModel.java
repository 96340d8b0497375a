/*
 * Holder of two strings and a boolean flag that defaults to false.
 */
package com.example.bentel.taxiapp.model;

public class StatusBaseModel {
    public String result;
    public String driverId;
    public boolean activar;
}
