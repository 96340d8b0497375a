/*
 * Holds two of AcceptModel's three identifier fields, driverId and operadorId.
 */
package com.example.bentel.taxiapp.model;

public class RechazarModel {
    public String driverId;
    public String operadorId;
}
