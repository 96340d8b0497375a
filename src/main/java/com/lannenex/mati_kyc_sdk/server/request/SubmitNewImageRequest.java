/*
 * Builds an authenticated POST to identities/{identityId}/faces that uploads one photo file as the
 * multipart part "photo", with optional metadata fields. It has the same shape as the
 * identity-creation upload but adds the photo to an existing identity named in the path.
 */
package com.lannenex.mati_kyc_sdk.server.request;

import com.lannenex.mati_kyc_sdk.Metadata;
import com.lannenex.mati_kyc_sdk.server.DataPart;
import com.lannenex.mati_kyc_sdk.server.Request;
import com.lannenex.mati_kyc_sdk.server.Response;

import java.net.URLConnection;
import java.util.Map;

public class SubmitNewImageRequest<T extends Response> extends Request<T> {

    public SubmitNewImageRequest(String token, String identityId, Metadata metadata, String imagePath, Class<T> responseClass) {
        super(responseClass);
        setMethod(Method.POST);
        setEndpoint("identities/" + identityId + "/faces");
        putInHeaders("Authorization", "Bearer " + token);

        // A null metadata sends the photo alone; otherwise each entry becomes a field named
        // metadata[key], so the key device gives metadata[device].
        if (metadata != null) {
            Map<String, Object> metadataMap = metadata.toMap();
            for (Map.Entry<String, Object> item : metadataMap.entrySet()) {
                put("metadata[" + item.getKey() + "]", item.getValue());
            }
        }

        // The type follows the file name, so "x.jpg" gives "image/jpeg"; an unknown one sends none.
        DataPart dataPart = new DataPart(imagePath, imagePath, URLConnection.guessContentTypeFromName(imagePath));
        putMultipartParam("photo", dataPart);
    }
}
