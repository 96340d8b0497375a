/*
 * Builds an authenticated GET for the merchant/me endpoint, sending the token as a Bearer
 * Authorization header.
 */
package com.lannenex.mati_kyc_sdk.server.request;

import com.lannenex.mati_kyc_sdk.server.Request;
import com.lannenex.mati_kyc_sdk.server.Response;

public class GetClientInfoRequest<T extends Response> extends Request<T> {

    public GetClientInfoRequest(String token) {
        // Without a response class, the result is typed as the base Response through an unchecked
        // cast.
        this(token, (Class<T>) Response.class);
    }

    public GetClientInfoRequest(String token, Class<T> responseClass) {
        super(responseClass);
        setMethod(Method.GET);
        setEndpoint("merchant/me");
        putInHeaders("Authorization", "Bearer " + token);
    }
}
