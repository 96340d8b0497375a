/*
 * Response holder in which every figure, counts and totals alike, is text that callers must parse.
 */
package com.example.bentel.taxiapp.model;

public class UserEstadisticasResponse {
    public String status;
    public String msgError;
    public String viajes;
    public String calificacion;
    public String totalEfectivo;
    public String total_viaje;
    public String saldo;
    public String totalTarjeta;
}
