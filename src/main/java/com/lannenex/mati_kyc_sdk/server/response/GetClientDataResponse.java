/*
 * On success, the merchant name and photo are read into a new MerchantData, and Configurations is
 * built from the first element of the configurations array.
 */
package com.lannenex.mati_kyc_sdk.server.response;

import com.lannenex.mati_kyc_sdk.Configurations;
import com.lannenex.mati_kyc_sdk.models.MerchantData;

import org.json.JSONException;
import org.json.JSONObject;

public class GetClientDataResponse extends DefaultResponse {

    private MerchantData mMerchantData;
    private Configurations mConfigurations;

    @Override
    protected void parseResponseJson(JSONObject responseJson) {
        try {
            mMerchantData = new MerchantData();
            // The name and photo setters run only when the key is present with a string value;
            // otherwise that field is left unset.
            if ((responseJson.has("name")) && (responseJson.get("name") instanceof String)) {
                mMerchantData.setName(responseJson.getString("name"));
            }
            if ((responseJson.has("photo")) && (responseJson.get("photo") instanceof String)) {
                mMerchantData.setPhoto(responseJson.getString("photo"));
            }
            // A missing or empty configurations array throws JSONException, which is caught below.
            // mConfigurations then stays null, while the name and photo already read are kept.
            mConfigurations = Configurations.fromJson(responseJson.getJSONArray("configurations").getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public MerchantData getMerchantData() {
        return mMerchantData;
    }

    public Configurations getConfigurations() {
        return mConfigurations;
    }
}
