/*
 * Builds an authenticated POST to merchant/login with a JSON content type, and sends the phone
 * number in the field "phone".
 */
package com.lannenex.mati_kyc_sdk.server.request;

import com.lannenex.mati_kyc_sdk.server.Request;
import com.lannenex.mati_kyc_sdk.server.Response;

public class RequestLoginRequest<T extends Response> extends Request<T> {

    public RequestLoginRequest(String token, String phone) {
        // Without a response class, the result is typed as the base Response through an unchecked
        // cast.
        this(token, phone, (Class<T>) Response.class);
    }

    public RequestLoginRequest(String token, String phone, Class<T> responseClass) {
        super(responseClass);
        putInHeaders("Content-Type", "application/json");
        putInHeaders("Authorization", "Bearer " + token);
        setMethod(Method.POST);
        setEndpoint("merchant/login");

        put("phone", phone);
    }
}
