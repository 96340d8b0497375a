/*
 * Holds one entry of ResultVehiculo.vehiculos as five string fields.
 */
package com.example.bentel.taxiapp.model;

public class ListVehiculos {
    public String vehiculo_id;
    public String placas;
    public String marca;
    public String modelo;
    public String color;
}
