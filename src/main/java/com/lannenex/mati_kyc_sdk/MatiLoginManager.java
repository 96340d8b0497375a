/*
 * A singleton that launches the KYC activity for a result and turns that result into MatiCallback
 * calls. login keeps the activity weakly and calls IdentityVerificationHelper.reset before
 * launching. registerCallback keeps the MatiCallbackManager weakly, so the caller must keep a
 * reference to it or no callbacks fire. onActivityResult handles only results with this class's
 * request code and marker extra.
 */
package com.lannenex.mati_kyc_sdk;

import android.app.Activity;
import android.content.Intent;

import com.lannenex.mati_kyc_sdk.base.BaseActivity;
import com.lannenex.mati_kyc_sdk.kyc.IdentityVerificationHelper;
import com.lannenex.mati_kyc_sdk.kyc.KYCActivity;

import java.lang.ref.WeakReference;

public class MatiLoginManager {

    /**
     * The result intent must carry this key for onActivityResult to accept it. The key tells this
     * flow's results apart from others that share the request code.
     */
    public static final String EXTRA_KEY_CHECK = "com.lannenex.mati-kyc-sdk";
    public static final String EXTRA_KEY_IDENTITY_ID = "com.lannenex.mati-kyc-sdk" + ".extra_key_identity_id";

    private static MatiLoginManager sMatiLoginManager;
    /**
     * Used both to start the activity and to match its result.
     */
    private static final int REQUEST_CODE = 7778;

    /**
     * If the manager is garbage-collected, results are still consumed but no callback runs.
     */
    private WeakReference<MatiCallbackManager> mCallbackManagerWeakReference = new WeakReference<>(null);
    private WeakReference<Activity> mActivityWeakReference = new WeakReference<>(null);

    private MatiLoginManager() {
    }

    public static synchronized MatiLoginManager getInstance() {
        if (sMatiLoginManager == null) {
            sMatiLoginManager = new MatiLoginManager();
        }

        return sMatiLoginManager;
    }

    public void login(Activity activity) {
        mActivityWeakReference = new WeakReference<>(activity);
        // The reset runs on every login call, before the activity is started.
        IdentityVerificationHelper.reset();
        startActivity(KYCActivity.class);
    }

    public void registerCallback(MatiCallbackManager callbackManager, MatiCallback callback) {
        callbackManager.setCallback(callback);
        mCallbackManagerWeakReference = new WeakReference<>(callbackManager);
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra(EXTRA_KEY_CHECK)) {
            MatiCallback callback = getCallback();
            if (callback != null) {
                if (resultCode == Activity.RESULT_OK) {
                    String identityId = data.getStringExtra(EXTRA_KEY_IDENTITY_ID);

                    // RESULT_OK without an identity id still reaches onSuccess, but with isSuccess
                    // set to false.
                    boolean isSuccess = identityId != null;

                    LoginResult loginResult = new LoginResult(isSuccess, identityId);

                    callback.onSuccess(loginResult);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    LoginError loginError = new LoginError();

                    if (data.hasExtra("LoginError")) {
                        loginError.setMessage(data.getStringExtra("LoginError"));
                    }

                    callback.onError(loginError);
                }
            }

            // Returns true even when no callback is registered, because the result was recognised
            // as this flow's.
            return true;
        }

        return false;
    }

    private MatiCallback getCallback() {
        MatiCallbackManager callbackManager = mCallbackManagerWeakReference.get();
        return callbackManager == null ? null : callbackManager.getCallback();
    }

    private <T extends BaseActivity> void startActivity(Class<T> activityClass) {
        Activity currentActivity = mActivityWeakReference.get();
        // If the activity has been collected or login was never called, nothing starts and no
        // callback follows.
        if (currentActivity == null) {
            return;
        }

        Intent intent = new Intent(currentActivity, activityClass);

        currentActivity.startActivityForResult(intent, REQUEST_CODE);
        // Slides the new activity in from the bottom. The exit animation of 0 gives the calling
        // activity no exit animation.
        currentActivity.overridePendingTransition(R.anim.slide_in_from_bottom, 0);
    }
}
