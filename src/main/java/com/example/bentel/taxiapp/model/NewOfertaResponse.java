/*
 * Response holder of a single boolean, which is false unless set.
 */
package com.example.bentel.taxiapp.model;

public class NewOfertaResponse {
    public boolean result;
}
