/*
 * Plain holder of two identifier strings plus a message string.
 */
package com.example.bentel.taxiapp.model;

public class CancelTravelModel {
    public String driverId;
    public String operadorId;
    public String msg;
}
