/*
 * Holds the base URLs that WebServices reads when building clients; API, API_MAPS and API_SEGURO
 * are non-final and can be reassigned at runtime.
 */
package com.example.bentel.taxiapp.background.ws;

public class Urls {
    public static final String API_BASE_URL ="https://www.taxi-service.example/";

    public static  String API = "https://www.taxi-service.example/";
    public static  String API_MAPS = "https://maps.googleapis.com/";
    public static  String API_SEGURO = "https://www.rides.example/";
}
