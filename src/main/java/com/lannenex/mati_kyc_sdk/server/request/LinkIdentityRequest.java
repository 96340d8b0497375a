/*
 * Builds an authenticated PUT to kyc/identities/ with a JSON content type, and sends the given id
 * in the field "identity" rather than in the path.
 */
package com.lannenex.mati_kyc_sdk.server.request;

import com.lannenex.mati_kyc_sdk.server.Request;
import com.lannenex.mati_kyc_sdk.server.Response;

public class LinkIdentityRequest<T extends Response> extends Request<T> {

    public LinkIdentityRequest(String token, String id, Class<T> responseClass) {
        super(responseClass);
        setMethod(Method.PUT);
        setEndpoint("kyc/identities/");
        putInHeaders("Content-Type", "application/json");
        putInHeaders("Authorization", "Bearer " + token);

        put("identity", id);
    }
}
