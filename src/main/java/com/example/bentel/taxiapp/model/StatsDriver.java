/*
 * Three text fields that default to "0", "0" and "_" until overwritten.
 */
package com.example.bentel.taxiapp.model;

public class StatsDriver {
    public String five_stars = "0", current_stat = "0", version = "_";
}
