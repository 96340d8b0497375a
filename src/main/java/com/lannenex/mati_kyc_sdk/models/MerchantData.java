package com.lannenex.mati_kyc_sdk.models;

/**
 * The merchant behind the client id, as the server describes it.
 */
public class MerchantData {

    private String mName;
    /**
     * Kept as the server sent it; neither setter checks or parses its value.
     */
    private String mPhoto;

    public void setName(String name) {
        mName = name;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }
}
