/*
 * Builds an authenticated POST to the identities endpoint that uploads one photo file as the
 * multipart part "photo". Optional metadata fields go along with it, and a null metadata adds
 * none.
 */
package com.lannenex.mati_kyc_sdk.server.request;

import com.lannenex.mati_kyc_sdk.Metadata;
import com.lannenex.mati_kyc_sdk.server.DataPart;
import com.lannenex.mati_kyc_sdk.server.Request;
import com.lannenex.mati_kyc_sdk.server.Response;

import java.net.URLConnection;
import java.util.Map;

public class CreateIdentityRequest<T extends Response> extends Request<T> {

    public CreateIdentityRequest(String token, Metadata metadata, String imagePath, Class<T> responseClass) {
        super(responseClass);
        setMethod(Method.POST);
        setEndpoint("identities");
        putInHeaders("Authorization", "Bearer " + token);

        if (metadata != null) {
            Map<String, Object> metadataMap = metadata.toMap();
            for (Map.Entry<String, Object> item : metadataMap.entrySet()) {
                // Each entry's key is wrapped in brackets, so an entry source → "app" is put as
                // "metadata[source]" = "app".
                put("metadata[" + item.getKey() + "]", item.getValue());
            }
        }

        // The type follows the file name, so "x.jpg" gives "image/jpeg"; an unknown one sends none.
        DataPart dataPart = new DataPart(imagePath, imagePath, URLConnection.guessContentTypeFromName(imagePath));
        putMultipartParam("photo", dataPart);
    }
}
