/*
 * Response holder whose fields are all text except total and comisionGobierno, which are doubles.
 * No code links the fields, so callers must parse and combine any of the text cost fields
 * themselves.
 */
package com.example.bentel.taxiapp.model;

public class DetailTravelResponse {
    public String status;
    public String msgError;
    public String fecha;
    public String inicio;
    public String inicioHora;
    public String fin;
    public String finHora;
    public String kilometros;
    public String tiempo;
    public double total;
    public String costoViaje;
    public String costoSms;
    public double comisionGobierno;
    public String costoFactura;
    public String usoTC;
    public String tarjetaCredito;
}
