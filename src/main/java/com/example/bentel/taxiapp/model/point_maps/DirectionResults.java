package com.example.bentel.taxiapp.model.point_maps;

import java.util.List;

/**
 * Directions answer: the routes found, each with its line encoded as a polyline string.
 */
public class DirectionResults {
    public List<Route> routes;

    public static class Route {
        /**
         * Field names must match the JSON keys, so they keep this spelling.
         */
        public OverviewPolyLine overview_polyline;
    }

    public static class OverviewPolyLine {
        public String points;
    }
}
