/*
 * Pairs an auth flag, false by default, with a ModelDriver created eagerly, so driver starts
 * non-null.
 */
package com.example.bentel.taxiapp.model;

public class ModelLogin {
    public boolean auth = false;
    public ModelDriver driver = new ModelDriver();
}
