/*
 * Uploads both sides of a document in two chained requests, started as soon as the fragment is
 * created. The front side is submitted as a new document for the current identity. If that
 * succeeds and returns a document, the document is saved and the back side is uploaded against
 * that document's id. mCancelables tracks the request in flight, so that cancelUploading and
 * onDestroy can stop it. Success and failure go to the host through OnActionListener, and the view
 * itself only offers a retake button.
 */
package com.lannenex.mati_kyc_sdk.kyc.ine;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.IdentityVerificationHelper;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.models.IdentityDocument;
import com.lannenex.mati_kyc_sdk.server.RequestManager;
import com.lannenex.mati_kyc_sdk.server.request.SubmitNewDocumentRequest;
import com.lannenex.mati_kyc_sdk.server.request.UploadNewPictureRequest;
import com.lannenex.mati_kyc_sdk.server.response.CardOCRResponse;
import com.lannenex.mati_kyc_sdk.utils.DebugLogger;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class IneUploadingFragment extends KYCBaseFragment {

    public interface OnActionListener {
        void onSuccessfullyUploaded();
        void onUploadingError(String errorMessage);
        void onRetakeFromUploading();
    }

    private static final String EXTRA_KEY_PHOTO_PATH_FRONT = "EXTRA_KEY_PHOTO_PATH_FRONT";
    private static final String EXTRA_KEY_PHOTO_PATH_BACK = "EXTRA_KEY_PHOTO_PATH_BACK";

    private OnActionListener mOnActionListener;

    /**
     * Requests that are still pending. Each callback clears the list before adding the next
     * request, so cancelUploading reaches only the request started last.
     */
    private List<RequestManager.Cancelable> mCancelables = new ArrayList<>();

    public static IneUploadingFragment newInstance(String photoPathFront, String photoPathBack) {
        IneUploadingFragment fragment = new IneUploadingFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_KEY_PHOTO_PATH_FRONT, photoPathFront);
        args.putString(EXTRA_KEY_PHOTO_PATH_BACK, photoPathBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onDetach() {
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uploading starts in onCreate rather than in onCreateView, so it runs once per fragment
        // instance and not on each view recreation.
        String frontPhotoPath = getArguments().getString(EXTRA_KEY_PHOTO_PATH_FRONT);
        String backPhotoPath = getArguments().getString(EXTRA_KEY_PHOTO_PATH_BACK);

        // Step one: the front photo creates a new document under the user's identity id and is
        // answered with an OCR result.
        mCancelables.add(
                RequestManager.getInstance().privateLongRequest(
                    new SubmitNewDocumentRequest<>(
                            Mati.getInstance().getClientId(),
                            IdentityVerificationHelper.getUserIdentityId(),
                            "front",
                            frontPhotoPath,
                            CardOCRResponse.class),
                    new RequestManager.Callback<CardOCRResponse>() {
                        @Override
                        public void callback(CardOCRResponse result) {
                            DebugLogger.log("ine uploading response 1");
                            // The finished request is dropped so a later cancel does not target
                            // it.
                            mCancelables.clear();
                            if (result.isSuccess()) {
                                IdentityDocument identityDocument = result.getIdentityDocument();
                                // A successful response without a document ends the flow with a
                                // null error message, because the back upload needs the document's
                                // id.
                                if (identityDocument != null) {
                                    IdentityVerificationHelper.saveDocument(identityDocument);

                                    // Step two: the back photo is attached to the document id
                                    // returned by step one, not to the identity id.
                                    mCancelables.add(
                                            RequestManager.getInstance().privateLongRequest(
                                                new UploadNewPictureRequest<>(
                                                        Mati.getInstance().getClientId(),
                                                        identityDocument.getId(),
                                                        "back",
                                                        backPhotoPath,
                                                        CardOCRResponse.class),
                                                new RequestManager.Callback<CardOCRResponse>() {
                                                    @Override
                                                    public void callback(CardOCRResponse result) {
                                                        DebugLogger.log("ine uploading response 2");
                                                        mCancelables.clear();
                                                        if (result.isSuccess()) {
                                                            IdentityDocument identityDocument = result.getIdentityDocument();
                                                            // The saved document is replaced only when the
                                                            // second response carries one; success is reported
                                                            // either way.
                                                            if (identityDocument != null) {
                                                                IdentityVerificationHelper.saveDocument(identityDocument);
                                                            }
                                                            if (mOnActionListener != null) {
                                                                mOnActionListener.onSuccessfullyUploaded();
                                                            }
                                                        } else {
                                                            // A failed back upload passes the server's error
                                                            // message, while the front document saved in step
                                                            // one stays saved.
                                                            if (mOnActionListener != null) {
                                                                mOnActionListener.onUploadingError(result.getErrorMessage());
                                                            }
                                                        }
                                                    }
                                                }
                                            ));
                                } else {
                                    if (mOnActionListener != null) {
                                        mOnActionListener.onUploadingError(null);
                                    }
                                }
                            } else {
                                if (mOnActionListener != null) {
                                    mOnActionListener.onUploadingError(result.getErrorMessage());
                                }
                            }
                        }
                    }));
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getActionName() {
        return "";
    }

    /**
     * No main action button for this screen: empty action name and no click listener.
     */
    @Override
    public View.OnClickListener getOnActionClickListener() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_uploading, container, false);

        // Retake only notifies the host; it does not cancel the pending request itself.
        v.findViewById(R.id.action_retake).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onRetakeFromUploading();
                }
            }
        });

        return v;
    }

    /**
     * Cancels every listed request but does not clear the list, so a second call cancels the same
     * requests again.
     */
    public void cancelUploading() {
        DebugLogger.log("ine uploading cancel");
        for (RequestManager.Cancelable cancelable : mCancelables) {
            DebugLogger.log("canceled " + cancelable);
            cancelable.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending upload before the fragment is destroyed, so no request keeps running
        // on its behalf.
        cancelUploading();
        super.onDestroy();
    }

}
