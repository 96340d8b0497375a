/*
 * Plain holder of three public string identifiers, with no behavior or defaults.
 */
package com.example.bentel.taxiapp.model;

public class AcceptModel {
    public String driverId;
    public String operadorId;
    public String empresaId;
}
