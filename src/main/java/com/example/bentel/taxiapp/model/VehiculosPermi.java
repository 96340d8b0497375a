/*
 * Holds one entry of Vehiculos.vechiculos; all eight fields are strings, with no defaults or
 * logic.
 */
package com.example.bentel.taxiapp.model;

public class VehiculosPermi {
    public String aniomodelo;

    public String color;

    public String marca;

    public String modelo;

    public String noconcesion;

    public String ocupado;

    public String placa;

    public String vehiculoid;

}
