/*
 * Response holder of status and error text plus a list of MessagesComunicadosModel entries.
 */
package com.example.bentel.taxiapp.model;

import java.util.List;

public class MessagesModel {
    public String status;
    public String msgError;
    public List<MessagesComunicadosModel> comunicados;
}
