/*
 * Response holder of status and error text plus a list of VehiculosPermi entries.
 */
package com.example.bentel.taxiapp.model;

import java.util.List;

public class Vehiculos {
    public String status;
    public String msgError;
    public List<VehiculosPermi> vechiculos;
}
