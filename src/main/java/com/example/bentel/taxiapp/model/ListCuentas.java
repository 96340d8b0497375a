/*
 * Holds one entry of CuentasItem.cuentas as five string fields, with no logic.
 */
package com.example.bentel.taxiapp.model;

public class ListCuentas {
    public String id;
    public String banco;
    public String tipo;
    public String cuenta;
    public String estatus;
}
