/*
 * Holds one row of EstadoCuentaResponse.statement; every field, amounts and dates included, is
 * held as text.
 */
package com.example.bentel.taxiapp.model;

public class EstadoCuentaListResponse {
    public String inicioAddress;
    public String fechaEjecucion;
    public String saldoActual;
    public String viajes;
    public String mes;
    public String idOperacion;
    public String tipoOperacion;
    public String descripcion;
    public String importe;
    public String facturado;
    public String cliente;
}
