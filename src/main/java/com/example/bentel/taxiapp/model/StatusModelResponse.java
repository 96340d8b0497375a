/*
 * Response holder of a boolean result and a message string.
 */
package com.example.bentel.taxiapp.model;

public class StatusModelResponse {
    public boolean result;
    public String msg;
}
