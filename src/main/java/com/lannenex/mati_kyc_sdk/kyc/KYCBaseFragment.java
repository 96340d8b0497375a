package com.lannenex.mati_kyc_sdk.kyc;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * One step of the flow. KYCActivity shows its title and description in the toolbar and its action
 * in the main button, which is hidden when the listener is null.
 */
public abstract class KYCBaseFragment extends Fragment {

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getActionName();

    public abstract View.OnClickListener getOnActionClickListener();

    /**
     * Null once the fragment is detached.
     */
    protected KYCActivity getKYCActivity() {
        // Also null before the fragment is attached and when its activity is not a KYCActivity, so
        // callers must check the result.
        return getActivity() instanceof KYCActivity ? (KYCActivity) getActivity() : null;
    }
}
