package com.lannenex.mati_kyc_sdk;

public class LoginError {

    private String mMessage;

    /**
     * Package-private, so only the SDK can set the message.
     */
    void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Null when the flow gave no reason.
     */
    public String getMessage() {
        return mMessage;
    }
}
