/*
 * Builds an authenticated POST to identities/{identityId}/documents that sends the image file as
 * the multipart part "picture", with the fields type and side.
 */
package com.lannenex.mati_kyc_sdk.server.request;

import com.lannenex.mati_kyc_sdk.server.DataPart;
import com.lannenex.mati_kyc_sdk.server.Request;
import com.lannenex.mati_kyc_sdk.server.Response;

/**
 * Uploads a picture of one side of a document for one identity.
 */
public class SubmitNewDocumentRequest<T extends Response> extends Request<T> {

    public SubmitNewDocumentRequest(String token, String identityId, String side, String imagePath, Class<T> responseClass) {
        super(responseClass);
        setMethod(Method.POST);
        setEndpoint("identities/" + identityId + "/documents");
        putInHeaders("Authorization", "Bearer " + token);

        // The part is labelled image/png whatever the file name is, unlike the photo uploads,
        // which guess the type from the name.
        DataPart dataPart = new DataPart(imagePath, imagePath, "image/" + "png");
        putMultipartParam("picture", dataPart);
        // The type is fixed to national-id, and only side changes from call to call.
        put("type", "national-id");
        put("side",side);
    }
}
