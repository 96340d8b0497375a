/*
 * Response holder of status and error strings plus a list of ListCuentas entries.
 */
package com.example.bentel.taxiapp.model;

import java.util.List;

public class CuentasItem {
    public String status;
    public String msgError;
    public List<ListCuentas> cuentas;
}
