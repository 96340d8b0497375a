/*
 * Has the same three-string shape as CancelTravelModel, with no logic.
 */
package com.example.bentel.taxiapp.model;

public class StatusModel {
    public String driverId;
    public String operadorId;
    public String msg;
}
