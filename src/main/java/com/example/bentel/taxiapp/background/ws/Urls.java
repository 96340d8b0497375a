package com.example.bentel.taxiapp.background.ws;

public class Urls {
    public static final String API_BASE_URL ="http://www.taxi-service.example/";

    public static  String API = "http://www.taxi-service.example/";
    public static  String API_MAPS = "https://maps.googleapis.com/";
    public static  String API_SEGURO = "http://www.rides.example/";
}
