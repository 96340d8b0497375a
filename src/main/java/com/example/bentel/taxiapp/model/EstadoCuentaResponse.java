/*
 * Response holder of status, error and balance text, plus a list of EstadoCuentaListResponse rows.
 */
package com.example.bentel.taxiapp.model;

import java.util.List;

public class EstadoCuentaResponse {
    public String status;
    public String msgError;
    public String saldo;
    public List<EstadoCuentaListResponse> statement;
}
