/*
 * Keeps one process-wide SDK instance that holds the client id, an optional identity id, metadata
 * and configurations, and fetches merchant data from the server when it is first created. Only the
 * first init call creates the instance, and getInstance throws until that has happened. Merchant
 * data and configurations are published as LiveData. A successful merchant fetch that carries
 * configurations replaces the current ones.
 */
package com.lannenex.mati_kyc_sdk;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lannenex.mati_kyc_sdk.models.MerchantData;
import com.lannenex.mati_kyc_sdk.server.RequestManager;
import com.lannenex.mati_kyc_sdk.server.request.GetClientInfoRequest;
import com.lannenex.mati_kyc_sdk.server.response.GetClientDataResponse;
import com.lannenex.mati_kyc_sdk.utils.PreferencesManager;

public class Mati {

    /**
     * Assigned only inside the synchronized init, so concurrent first calls still create a single
     * instance.
     */
    private static Mati sMati;

    private MutableLiveData<MerchantData> mMerchantLiveData = new MutableLiveData<>();
    /**
     * Holds a value from construction on, because the constructor sets defaults and
     * setConfigurations substitutes Configurations.getDefault() for null.
     */
    private MutableLiveData<Configurations> mConfigurationsLiveData = new MutableLiveData<>();

    private String mClientId;
    private Metadata mMetadata;
    private String mIdentityId;
    private int mRetryCount = 0;

    private Mati(Context context, String clientId, String identityId) {
        // The application context is kept instead of the caller's context, so this long-lived
        // singleton holds no reference to an Activity.
        context = context.getApplicationContext();

        mClientId = clientId;
        mIdentityId = identityId;
        // LiveData.setValue must run on the main thread, so the first init call has to come from
        // the main thread.
        mConfigurationsLiveData.setValue(Configurations.createDefault(context));

        // Both managers are initialised before requestMerchantData, which calls
        // RequestManager.getInstance().
        PreferencesManager.init(context);
        RequestManager.init();
        requestMerchantData();
    }

    public static synchronized Mati init(Context context, String clientId) {
        return init(context, clientId, null);
    }

    /**
     * After the first call, the context, clientId and identityId arguments are ignored and the
     * existing instance is returned unchanged.
     */
    public static synchronized Mati init(Context context, String clientId, String identityId) {
        if (sMati == null) {
            sMati = new Mati(context, clientId, identityId);
        }

        return sMati;
    }

    public static synchronized Mati getInstance() {
        if (sMati == null) {
            throw new RuntimeException("Please init Mati before getting instance");
        }
        return sMati;
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    public Mati setMetadata(Metadata metadata) {
        mMetadata = metadata;
        return this;
    }

    public LiveData<Configurations> getConfigurations() {
        return mConfigurationsLiveData;
    }

    /**
     * Returns this so calls can be chained, for example
     * init(...).setConfigurations(c).setMetadata(m).
     */
    public Mati setConfigurations(Configurations configurations) {
        if (configurations == null) {
            mConfigurationsLiveData.setValue(Configurations.getDefault());
        } else {
            mConfigurationsLiveData.setValue(configurations);
        }

        return this;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getIdentityId() {
        return mIdentityId;
    }

    /**
     * True only when an identity id was passed to the first init call or set later through
     * setIdentityId.
     */
    public boolean hasIdentityId() {
        return mIdentityId != null;
    }

    public void setIdentityId(String identityId) {
        mIdentityId = identityId;
    }

    /**
     * Sends a client-info request for mClientId. The callback publishes the result or asks again
     * on failure.
     */
    private void requestMerchantData() {
        RequestManager.getInstance().request(new GetClientInfoRequest(mClientId,
                GetClientDataResponse.class),
            new RequestManager.Callback<GetClientDataResponse>() {

            @Override
            public void callback(GetClientDataResponse response) {
                // On success the merchant data is always published. Configurations are replaced
                // only when the response includes them, so a response without them keeps the
                // defaults or any earlier value.
                if (response.isSuccess()) {
                    mMerchantLiveData.setValue(response.getMerchantData());

                    if (response.getConfigurations() != null) {
                        setConfigurations(response.getConfigurations());
                    }
                } else {
                    // mRetryCount starts at 0 and is never reset, so at most five retries follow the
                    // first failed request.
                    if (mRetryCount < 5) {
                        requestMerchantData();
                        mRetryCount++;
                    }
                }
            }
        });
    }

    public LiveData<MerchantData> getMerchantLiveData() {
        return mMerchantLiveData;
    }
}
