/*
 * Request holder of three string fields, with the fee kept as text.
 */
package com.example.bentel.taxiapp.model;

public class NewOfertaRequest {
    public String id_core_requestride;
    public String id_driver;
    public String offer_fee;
}
