package com.lannenex.mati_kyc_sdk;

/**
 * Outcome of a finished flow; the identity id is null when the flow ended without one.
 */
public class LoginResult {

    private final boolean mIsSuccess;
    private final String mIdentityId;

    /**
     * Both values are fixed here and have no setters.
     */
    public LoginResult(boolean isSuccess, String identityId) {
        mIsSuccess = isSuccess;
        mIdentityId = identityId;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public String getIdentityId() {
        return mIdentityId;
    }
}
