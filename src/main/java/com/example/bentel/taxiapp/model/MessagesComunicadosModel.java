/*
 * Holds one entry of MessagesModel.comunicados as four string fields.
 */
package com.example.bentel.taxiapp.model;

public class MessagesComunicadosModel {
    public String fecha;
    public String titulo;
    public String imagen;
    public String mensaje;
}
