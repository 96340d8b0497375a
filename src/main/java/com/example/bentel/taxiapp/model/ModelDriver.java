/*
 * Driver data holder; every string defaults to empty and status defaults to false, so a fresh
 * instance has no null fields.
 */
package com.example.bentel.taxiapp.model;

public class ModelDriver {
    public String id = "";
    public String fullname = "";
    public String telephone_number = "", password = "", email = "";
    public String image = "";
    public boolean status = false;
    public String modelo = "", placas = "", color = "";
    public String id_driver = "";
    public String marca = "";
    public String response = "";
}
