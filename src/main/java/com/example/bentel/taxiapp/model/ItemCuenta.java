package com.example.bentel.taxiapp.model;

/**
 * Catalogue entry (bank or account type): display name and its numeric code as a string.
 */
public class ItemCuenta {
    public String nombre;
    public String id;

    public ItemCuenta(String nombre, String id) {
        this.nombre = nombre;
        this.id = id;
    }
}
