/*
 * Receives the outcome of a verification flow: success, cancellation or error.
 */
package com.lannenex.mati_kyc_sdk;

public interface MatiCallback {

    void onSuccess(LoginResult loginResult);

    void onCancel();

    void onError(LoginError loginError);
}
