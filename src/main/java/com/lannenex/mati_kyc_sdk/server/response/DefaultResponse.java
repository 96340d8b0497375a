/*
 * Serves as the base of the response types: incoming JSON goes to the parent first, then to
 * parseResponseJson on success or to parseErrorJson otherwise. Subclasses override
 * parseResponseJson, which does nothing here, to read their own fields.
 */
package com.lannenex.mati_kyc_sdk.server.response;

import com.lannenex.mati_kyc_sdk.server.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultResponse extends Response {

    private String mErrorMessage;

    @Override
    public void setResponseJson(JSONObject responseJson) {
        super.setResponseJson(responseJson);
        if (isSuccess()) {
            parseResponseJson(responseJson);
        } else {
            parseErrorJson(responseJson);
        }
    }

    protected void parseResponseJson(JSONObject responseJson) {

    }

    /**
     * The first detail's message wins over a top-level string message, so
     * {"message":"A","details":[{"message":"B"}]} gives B, and an empty details array falls back
     * to A. If neither is found, or reading throws JSONException, mErrorMessage stays null.
     */
    protected void parseErrorJson(JSONObject responseJson) {
        try {
            if ((responseJson.has("details"))
                    && (responseJson.get("details") instanceof JSONArray
                    && responseJson.getJSONArray("details").length() > 0
                    && responseJson.getJSONArray("details").getJSONObject(0).has("message"))) {

                mErrorMessage = responseJson.getJSONArray("details").getJSONObject(0).getString("message");
            } else if ((responseJson.has("message")) && (responseJson.get("message") instanceof String)) {
                mErrorMessage = responseJson.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
