package com.example.bentel.taxiapp.model.maps;

/**
 * Route answer of the maps service; the screens read nothing from it.
 */
public class GMapsResponse {
    /**
     * Only status is mapped; Gson drops the other fields of the answer.
     */
    public String status;
}
