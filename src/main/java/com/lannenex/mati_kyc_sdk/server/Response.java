/*
 * Holds the HTTP status, or -1 or -2 for failures reported by RequestManager, along with the
 * parsed JSON body. isSuccess accepts only 2xx and 304, so the negative failure codes always count
 * as failures.
 */
package com.lannenex.mati_kyc_sdk.server;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class Response {
    private int mResponseCode;
    private JSONObject mResponseJson;

    public void setResponseCode(int responseCode){
        mResponseCode = responseCode;
    }

    public void setResponseJson(JSONObject responseJson){
        mResponseJson = responseJson;
    }

    public int getResponseCode(){
        return mResponseCode;
    }

    public JSONObject getResponseJson(){
        return mResponseJson;
    }

    public boolean isSuccess(){
        return (this.getResponseCode() >= 200 && this.getResponseCode() < 300)
                || this.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED;
    }
}
