/*
 * Shows the selfie error screen with a single retake action, which is passed to the host activity
 * through OnActionListener. Title and description are null, and the button label comes from the
 * retake string resource.
 */
package com.lannenex.mati_kyc_sdk.kyc.selfie;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;

public class TakeSelfieErrorFragment extends KYCBaseFragment {

    public interface OnActionListener {
        void onRetakeSelfieSelected();
    }

    private OnActionListener mOnActionListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnActionListener; any other host makes this cast throw
        // ClassCastException when the fragment attaches.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onDetach() {
        // Cleared on detach so that a late click reaches no listener; the null check in the click
        // handler relies on this.
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getActionName() {
        return getString(R.string.retake);
    }

    @Override
    public View.OnClickListener getOnActionClickListener() {
        return new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onRetakeSelfieSelected();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_take_selfie_error, container, false);
    }

}
