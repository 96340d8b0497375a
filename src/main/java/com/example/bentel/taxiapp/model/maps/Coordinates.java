package com.example.bentel.taxiapp.model.maps;

/**
 * A map point.
 */
public class Coordinates {
    public double lat;
    public double lng;
}
