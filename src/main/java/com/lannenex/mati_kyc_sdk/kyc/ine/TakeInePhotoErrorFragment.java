/*
 * Error screen for a failed document photo, offering a single retake action that is forwarded to
 * the host activity's OnActionListener.
 */
package com.lannenex.mati_kyc_sdk.kyc.ine;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;

public class TakeInePhotoErrorFragment extends KYCBaseFragment {

    public interface OnActionListener {
        void onRetakeIneSelected();
    }

    private OnActionListener mOnActionListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnActionListener, or this cast throws ClassCastException.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onDetach() {
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    public String getTitle() {
        // Returns null for the title and description, where the sibling fragments return empty
        // strings.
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
                // The null check drops taps that arrive after detach.
                if (mOnActionListener != null) {
                    mOnActionListener.onRetakeIneSelected();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout has no wired views; all interaction goes through the base action button.
        return inflater.inflate(R.layout.fragment_take_ine_photo_error, container, false);
    }
}
