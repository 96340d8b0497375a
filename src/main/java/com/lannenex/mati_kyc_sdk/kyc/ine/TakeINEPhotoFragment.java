/*
 * Camera screen for one side of the document, with the side chosen by a boolean argument. The base
 * camera fragment captures the photo through takePhoto and calls three hooks in turn. The first
 * hook blocks user actions, the second shows a progress dialog, and the last restores the activity
 * and passes the photo path and side to the host. The overlay places its side label and
 * instructions around the overlay's inner rectangle once layout has happened. The title and button
 * text come from the front or back screen configuration.
 */
package com.lannenex.mati_kyc_sdk.kyc.ine;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.lannenex.mati_kyc_sdk.Configurations;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCActivity;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseCameraFragment;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.widgets.DocumentOverlayView;

public class TakeINEPhotoFragment extends KYCBaseCameraFragment {

    /**
     * Read at construction, so configurations must be set before the fragment is created.
     */
    private final Configurations configs = Mati.getInstance().getConfigurations().getValue();

    public interface OnActionListener {
        /**
         * Called with the saved photo path plus the side flag, so one host method handles both
         * sides.
         */
        void onINEPhotoTaken(String photoPath, boolean isFrontSide);
    }

    private static final String EXTRA_KEY_FRONT_SIDE = "EXTRA_KEY_FRONT_SIDE";

    private OnActionListener mOnActionListener;

    private boolean mIsFrontSide;

    public static TakeINEPhotoFragment newInstance(boolean isFrontSide) {
        TakeINEPhotoFragment fragment = new TakeINEPhotoFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_KEY_FRONT_SIDE, isFrontSide);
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
        // Defaults to false (back side) if the argument is absent from the bundle.
        mIsFrontSide = getArguments().getBoolean(EXTRA_KEY_FRONT_SIDE);
    }

    @Override
    public View onCreateOverlayView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.overlay_scan_document, container, false);
        final DocumentOverlayView documentOverlayView = v.findViewById(R.id.document_overlay_view);
        final View instructionsLayout = v.findViewById(R.id.layout_instructions);
        final TextView sideLabel = v.findViewById(R.id.label_side);
        // The label text depends only on the side argument, not on configuration.
        if (isFrontSide()) {
            sideLabel.setText(R.string.front_side);
        } else {
            sideLabel.setText(R.string.back_side);
        }

        // Waits for the first layout so that view heights are known; the listener removes itself,
        // so this runs only once.
        documentOverlayView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                documentOverlayView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // if the inner rect is not drawn yet, wait for it; otherwise lay out right away
                RectF innerRect = documentOverlayView.getInnerRect();
                DocumentOverlayView.OnRectDrawnListener onRectDrawnListener = new DocumentOverlayView.OnRectDrawnListener() {
                    @Override
                    public void onRectDrawn(RectF rectF) {
                        if (rectF != null) {
                            // calc margins for centering the sideLabel to fall in space above overlay view
                            ViewGroup.MarginLayoutParams labelLayoutParams = (ViewGroup.MarginLayoutParams) sideLabel.getLayoutParams();
                            // Centers the label in the band above the rectangle: with top 300 and
                            // label height 40 the margin is 130, leaving 130 below the label.
                            labelLayoutParams.topMargin = (int)((rectF.top - sideLabel.getHeight()) / 2F);
                            sideLabel.setLayoutParams(labelLayoutParams);
                            // show/hide and calc margins for instructions layout based on overlay view parameters
                            instructionsLayout.setVisibility(View.VISIBLE);
                            ViewGroup.MarginLayoutParams instructionsLayoutParams = (ViewGroup.MarginLayoutParams) instructionsLayout.getLayoutParams();
                            // Centers the instructions between the rectangle's bottom and the
                            // view's bottom: with view height 1000, bottom 700 and layout height
                            // 100 this gives 700 + 100 = 800.
                            instructionsLayoutParams.topMargin = (int)(rectF.bottom +
                                    (v.getHeight() - rectF.bottom - instructionsLayout.getHeight()) / 2F);
                            // The left inset is used for both sides, so the instructions match the
                            // rectangle's width when the rectangle is horizontally centered.
                            instructionsLayoutParams.leftMargin = (int)rectF.left;
                            instructionsLayoutParams.rightMargin = (int)rectF.left;
                            instructionsLayout.setLayoutParams(instructionsLayoutParams);
                        } else {
                            // With no rectangle there is nothing to align to, so the instructions
                            // are hidden.
                            instructionsLayout.setVisibility(View.GONE);
                        }
                    }
                };

                // If the rectangle is not drawn yet, the listener waits for it; otherwise the
                // layout is applied right away.
                if (innerRect == null) {
                    documentOverlayView.setOnRectDrawnListener(onRectDrawnListener);
                } else {
                    onRectDrawnListener.onRectDrawn(innerRect);
                }
            }
        });

        return v;
    }

    @Override
    public String getTitle() {
        // Front and back read separate screen configurations; both must be present in configs.
        return isFrontSide() ? configs.getDocumentFrontScreen().getTitle(): configs.getDocumentBackScreen().getTitle();
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getActionName() {
        return isFrontSide() ? configs.getDocumentFrontScreen().getButtonText(): configs.getDocumentBackScreen().getButtonText() ;
    }

    @Override
    public View.OnClickListener getOnActionClickListener() {
        return new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Taps are ignored while no KYCActivity is attached, so no capture starts.
                KYCActivity kycActivity = getKYCActivity();
                if (kycActivity == null) {
                    return;
                }

                takePhoto();
            }
        };
    }

    @Override
    protected boolean useFrontCamera() {
        // Always uses the rear camera for document photos.
        return false;
    }

    @Override
    protected String getPictureName() {
        // Distinct names per side keep the front and back pictures from sharing a name.
        return isFrontSide() ? "ineFront" : "ineBack";
    }

    @Override
    protected void onTakePictureStart() {
        KYCActivity kycActivity = getKYCActivity();
        if (kycActivity == null) {
            return;
        }

        // Blocks user actions from the start of capture until onPictureReady restores them.
        kycActivity.disableUserActions();
    }

    @Override
    protected void onPictureTakenOrPicked() {
        KYCActivity kycActivity = getKYCActivity();
        if (kycActivity == null) {
            return;
        }

        // Progress stays visible while the picture is processed, until onPictureReady dismisses
        // it.
        kycActivity.showProgressDialog();
    }

    @Override
    protected void onPictureReady(String photoPath) {
        KYCActivity kycActivity = getKYCActivity();
        if (kycActivity == null) {
            return;
        }

        // This step undoes both earlier hooks. If no activity is attached, it returns early and
        // the host is never told about the photo.
        kycActivity.enableUserActions();
        kycActivity.dismissProgressDialog();

        if (mOnActionListener != null) {
            // Called for both sides; the flag says which side was taken.
            mOnActionListener.onINEPhotoTaken(photoPath, mIsFrontSide);
        }
    }

    public boolean isFrontSide() {
        return mIsFrontSide;
    }
}
