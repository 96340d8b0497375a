/*
 * Takes a selfie with the front camera and sends the photo either in a SubmitNewImageRequest for
 * the identity id Mati already holds or in a CreateIdentityRequest when it holds none. A click
 * calls takePhoto. onTakePictureStart locks user input and onPictureTakenOrPicked shows a progress
 * dialog on the KYCActivity, and onPictureReady releases both. The host hears the outcome through
 * OnActionListener: onSelfieTaken(true) after adding to an existing identity, onSelfieTaken(false)
 * after creating one, or onSelfieError when creation fails.
 */
package com.lannenex.mati_kyc_sdk.kyc.selfie;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannenex.mati_kyc_sdk.Configurations;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.IdentityVerificationHelper;
import com.lannenex.mati_kyc_sdk.kyc.KYCActivity;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseCameraFragment;
import com.lannenex.mati_kyc_sdk.server.RequestManager;
import com.lannenex.mati_kyc_sdk.server.request.CreateIdentityRequest;
import com.lannenex.mati_kyc_sdk.server.request.SubmitNewImageRequest;
import com.lannenex.mati_kyc_sdk.server.response.CreateIdentityResponse;
import com.lannenex.mati_kyc_sdk.server.response.DefaultResponse;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.utils.Util;

public class TakeSelfieFragment extends KYCBaseCameraFragment {

    public interface OnActionListener {
        /**
         * identityExisted tells the host which request ran: true for an image added to an identity
         * already held, false for a newly created identity.
         */
        void onSelfieTaken(boolean identityExisted);
        void onSelfieError(String message);
    }

    /**
     * Read once when the fragment is constructed, so the title and button text keep the values
     * present then and later configuration changes do not reach this screen.
     */
    private Configurations.SelfieScreen configs = Mati.getInstance().getConfigurations().getValue().getSelfieScreen();

    private OnActionListener mOnActionListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnActionListener, or this cast throws
        // ClassCastException.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onDetach() {
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    protected boolean useFrontCamera() {
        return true;
    }

    @Override
    public String getTitle() {
        return configs.getTitle();
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getActionName() {
        return configs.getButtonText();
    }

    @Override
    public View.OnClickListener getOnActionClickListener() {
        return new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Without a KYCActivity there is nothing to lock or show progress on, so no photo
                // is taken.
                if (getKYCActivity() == null) {
                    return;
                }

                takePhoto();
            }
        };
    }

    @Override
    protected String getPictureName() {
        return "selfie";
    }

    @Override
    public View onCreateOverlayView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.overlay_take_selfie, container, false);

    }

    @Override
    protected void onTakePictureStart() {
        KYCActivity activity = getKYCActivity();

        if (activity == null) {
            return;
        }

        // Input stays locked until onPictureReady enables it again once the request has answered.
        activity.disableUserActions();
    }

    @Override
    protected void onPictureTakenOrPicked() {
        KYCActivity activity = getKYCActivity();

        if (activity == null) {
            return;
        }

        // The dialog stays up until onPictureReady dismisses it.
        activity.showProgressDialog();
    }

    /**
     * A null photoPath means capture failed. Input is enabled again and the progress dialog is
     * dismissed, with no request sent.
     */
    @Override
    protected void onPictureReady(final String photoPath) {
        final KYCActivity activity = getKYCActivity();

        if (activity == null) {
            return;
        }

        if (photoPath == null) {
            activity.enableUserActions();
            activity.dismissProgressDialog();
            return;
        }

        // This chooses the request. With an identity id already held, the photo is added to that
        // identity; otherwise the photo is sent to create one.
        if (Mati.getInstance().hasIdentityId()) {
            RequestManager.getInstance().privateLongRequest(new SubmitNewImageRequest<>(Mati.getInstance().getClientId(), Mati.getInstance().getIdentityId(), Mati.getInstance().getMetadata(), photoPath, DefaultResponse.class),
                    new RequestManager.Callback<DefaultResponse>() {

                        @Override
                        public void callback(DefaultResponse response) {
                            // The activity captured when the request was sent is unlocked before
                            // the result is checked, so input returns on both success and failure.
                            activity.enableUserActions();
                            activity.dismissProgressDialog();
                            if (response.isSuccess()) {
                                if (mOnActionListener != null) {
                                    mOnActionListener.onSelfieTaken(true);
                                }
                            } else {
                                // A failed submit to an existing identity is shown through Util,
                                // with something_went_wrong as the fallback text, and the host is
                                // not told.
                                Util.showErrorMessage(activity, response.getResponseCode(), response.getErrorMessage(), R.string.something_went_wrong);
                            }
                        }
                    });
        } else {
            RequestManager.getInstance().privateLongRequest(new CreateIdentityRequest<>(Mati.getInstance().getClientId(), Mati.getInstance().getMetadata(), photoPath, CreateIdentityResponse.class),
                    new RequestManager.Callback<CreateIdentityResponse>() {

                        @Override
                        public void callback(CreateIdentityResponse response) {
                            activity.enableUserActions();
                            activity.dismissProgressDialog();
                            // Stored documents are deleted whatever the outcome, before the result
                            // is checked.
                            IdentityVerificationHelper.deleteDocuments();
                            if (response.isSuccess()) {
                                // The new identity id is saved before updateScannedData runs and
                                // before the host hears of success.
                                IdentityVerificationHelper.saveUserIdentityId(response.getId());
                                IdentityVerificationHelper.updateScannedData();
                                if (mOnActionListener != null) {
                                    mOnActionListener.onSelfieTaken(false);
                                }
                            } else {
                                IdentityVerificationHelper.updateScannedData();
                                if (mOnActionListener != null) {
                                    mOnActionListener.onSelfieError(response.getErrorMessage());
                                }
                            }
                        }
                    });
        }
    }

}
