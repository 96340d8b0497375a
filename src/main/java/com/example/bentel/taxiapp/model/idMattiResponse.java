/*
 * Response holder with the same two string fields as idMattiRequest.
 */
package com.example.bentel.taxiapp.model;

public class idMattiResponse {
    public String email;
    public String idmati;
}
