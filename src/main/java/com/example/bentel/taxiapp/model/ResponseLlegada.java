/*
 * Response holder with only status and error message strings.
 */
package com.example.bentel.taxiapp.model;

public class ResponseLlegada {
    public String status;
    public String msgError;
}
