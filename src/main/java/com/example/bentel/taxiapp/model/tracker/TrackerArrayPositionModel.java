package com.example.bentel.taxiapp.model.tracker;

import java.util.List;

/**
 * Positions as [latitude, longitude, epoch millis] entries.
 */
public class TrackerArrayPositionModel {
    /**
     * Each entry holds three doubles; the time is sent as a double as well.
     */
    public List<List<Double>> coordenadas;
}
