/*
 * Builds an authenticated PUT to documents/{documentId} that sends an image file as the multipart
 * part "picture", with the side named by imageSide.
 */
package com.lannenex.mati_kyc_sdk.server.request;

import com.lannenex.mati_kyc_sdk.server.DataPart;
import com.lannenex.mati_kyc_sdk.server.Request;
import com.lannenex.mati_kyc_sdk.server.Response;

public class UploadNewPictureRequest<T extends Response> extends Request<T> {

    public UploadNewPictureRequest(String token, String documentId, String imageSide, String imagePath, Class<T> responseClass) {
        super(responseClass);
        setMethod(Method.PUT);
        setEndpoint("documents/" + documentId);
        putInHeaders("Authorization", "Bearer " + token);

        // As in the document submission, the part is labelled image/png whatever the file name is.
        DataPart dataPart = new DataPart(imagePath, imagePath, "image/" + "png");
        putMultipartParam("picture", dataPart);
        put("side", imageSide);
    }
}
