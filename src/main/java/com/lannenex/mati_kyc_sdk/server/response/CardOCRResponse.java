/*
 * On a successful response, the whole response JSON is parsed into an IdentityDocument. The field
 * stays null for an error response and before any JSON arrives.
 */
package com.lannenex.mati_kyc_sdk.server.response;

import com.lannenex.mati_kyc_sdk.models.IdentityDocument;

import org.json.JSONObject;

public class CardOCRResponse extends DefaultResponse {

    private IdentityDocument mIdentityDocument;

    @Override
    protected void parseResponseJson(JSONObject responseJson) {
        mIdentityDocument = IdentityDocument.fromJson(responseJson);
    }

    public IdentityDocument getIdentityDocument() {
        return mIdentityDocument;
    }
}
