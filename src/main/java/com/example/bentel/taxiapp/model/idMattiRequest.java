/*
 * Request holder of two strings, the same fields that idMattiResponse has.
 */
package com.example.bentel.taxiapp.model;

public class idMattiRequest {
    public String email;
    public String idmati;
}
