/*
 * Builds an authenticated PATCH to documents/{documentId} with a JSON content type, and sends the
 * given JSONArray as the single field "fields".
 */
package com.lannenex.mati_kyc_sdk.server.request;

import com.lannenex.mati_kyc_sdk.server.Request;
import com.lannenex.mati_kyc_sdk.server.Response;

import org.json.JSONArray;

public class UpdateDocumentFieldsRequest<T extends Response> extends Request<T> {

    public UpdateDocumentFieldsRequest(String token, String documentId, JSONArray fields, Class<T> responseClass) {
        super(responseClass);
        setMethod(Method.PATCH);
        setEndpoint("documents/" + documentId);
        putInHeaders("Content-Type", "application/json");
        putInHeaders("Authorization", "Bearer " + token);

        put("fields", fields);
    }
}
