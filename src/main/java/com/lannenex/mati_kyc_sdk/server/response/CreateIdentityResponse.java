package com.lannenex.mati_kyc_sdk.server.response;

import org.json.JSONObject;

/**
 * Reads the id of the identity the server created.
 */
public class CreateIdentityResponse extends DefaultResponse {

    private String mId;

    @Override
    protected void parseResponseJson(JSONObject responseJson) {
        // The null fallback makes the id null, not an empty string, when the server omits "id".
        mId = responseJson.optString("id", null);
    }

    public String getId() {
        return mId;
    }
}
