package com.example.bentel.taxiapp.model.tracker;

/**
 * Position report of the driver to the tracker.
 */
public class TrackerNewModel {
    public String driverId;
    public String operadorId;
    /**
     * TrackerPresenter builds it with a single entry.
     */
    public TrackerArrayPositionModel arrayPosition;
}
