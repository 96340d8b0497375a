/*
 * Pairs two package-private Coordinates corners, with no accessors or logic.
 */
package com.example.bentel.taxiapp.model;

import com.example.bentel.taxiapp.model.maps.Coordinates;

public class Bounds {
    Coordinates southwest;

    Coordinates northeast;
}
