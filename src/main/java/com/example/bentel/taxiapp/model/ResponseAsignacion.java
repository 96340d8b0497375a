/*
 * Response holder of two strings, a message and a status.
 */
package com.example.bentel.taxiapp.model;

public class ResponseAsignacion {
    public String mensaje;
    public String status;
}
