/*
 * Response holder of seven strings, amount included, with no defaults or logic.
 */
package com.example.bentel.taxiapp.model;

public class referenciaResponse {
    public String id;
    public String referencia;
    public String status;
    public String msgError;
    public String barcode;
    public String monto;
    public String barcodeUrl;

}
