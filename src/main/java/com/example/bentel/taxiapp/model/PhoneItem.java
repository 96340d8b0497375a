/*
 * Response holder of error, status and a number, all held as text.
 */
package com.example.bentel.taxiapp.model;

public class PhoneItem {
    public String msgError;
    public String status;
    public String numero;
}
