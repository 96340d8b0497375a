/*
 * Holds the caller's MatiCallback. MatiLoginManager reads that callback back from this object when
 * it delivers results.
 */
package com.lannenex.mati_kyc_sdk;

import android.content.Intent;

public class MatiCallbackManager {

    private MatiCallback mMatiCallback;

    private MatiCallbackManager() {

    }

    public static MatiCallbackManager createNew() {
        return new MatiCallbackManager();
    }

    void setCallback(MatiCallback callback) {
        mMatiCallback = callback;
    }

    MatiCallback getCallback() {
        return mMatiCallback;
    }

    /**
     * A host activity passes its own activity results here. The method returns true only when the
     * result belongs to the verification flow.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return MatiLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
