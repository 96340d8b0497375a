/*
 * Holds an int alongside a list of ListVehiculos that starts null.
 */
package com.example.bentel.taxiapp.model;

import java.util.List;

public class ResultVehiculo {
    public int permisionario;
    public List<ListVehiculos> vehiculos;
}
