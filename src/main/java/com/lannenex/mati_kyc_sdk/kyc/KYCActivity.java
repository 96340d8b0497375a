/*
 * Runs the verification flow as a series of steps. Each step is a KYCBaseFragment whose callbacks
 * land here and choose the next step. showStep places that fragment in the container and copies
 * its title, description and action onto the shared toolbar, progress indicator and main button.
 * mFrontPhotoPath carries the front INE photo until the back one is taken, and
 * mUserActionsEnabled, set by the steps, decides whether back or close may open the close dialog.
 * Permission and activity results are passed on to the current step when it is a camera step, and
 * the Configurations LiveData restyles the screen.
 */
package com.lannenex.mati_kyc_sdk.kyc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lannenex.mati_kyc_sdk.Configurations;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.MatiLoginManager;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.base.BaseActivity;
import com.lannenex.mati_kyc_sdk.kyc.ine.ConfirmTextReadableFragment;
import com.lannenex.mati_kyc_sdk.kyc.ine.IneUploadingFragment;
import com.lannenex.mati_kyc_sdk.kyc.ine.TakeINEPhotoFragment;
import com.lannenex.mati_kyc_sdk.kyc.ine.TakeInePhotoErrorFragment;
import com.lannenex.mati_kyc_sdk.kyc.selfie.TakeSelfieErrorFragment;
import com.lannenex.mati_kyc_sdk.kyc.selfie.TakeSelfieFragment;
import com.lannenex.mati_kyc_sdk.kyc.start.StartVerificationFragment;
import com.lannenex.mati_kyc_sdk.models.IdentityDocument;
import com.lannenex.mati_kyc_sdk.models.OCRField;
import com.lannenex.mati_kyc_sdk.utils.PickImageHelper;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.utils.Util;
import com.lannenex.mati_kyc_sdk.widgets.CloseDialog;
import com.lannenex.mati_kyc_sdk.widgets.MatiToolbar;
import com.lannenex.mati_kyc_sdk.widgets.OCRFieldUI;
import com.lannenex.mati_kyc_sdk.widgets.ProgressIndicator;

/**
 * The verification flow: start, selfie, INE front, "text readable", INE back, upload, finish.
 * A selfie added to an identity that already existed goes straight to the finish. Every result
 * carries EXTRA_KEY_CHECK: OK with the identity id, CANCELED from the close dialog, and
 * RESULT_FIRST_USER with a "LoginError" message when Mati was never initialised.
 */
public class KYCActivity extends BaseActivity implements StartVerificationFragment.OnActionListener,
        TakeSelfieFragment.OnActionListener, TakeSelfieErrorFragment.OnActionListener,
        TakeINEPhotoFragment.OnActionListener, ConfirmTextReadableFragment.OnActionListener,
        TakeInePhotoErrorFragment.OnActionListener, IneUploadingFragment.OnActionListener {

    /**
     * Bundle key for mFrontPhotoPath, so the back-side step can still pair with the front photo
     * after the activity is recreated.
     */
    private static final String STATE_FRONT_PHOTO_PATH = "front_photo_path";

    private MatiToolbar mToolbar;
    private ProgressIndicator mProgressIndicator;
    private TextView mActionButton;
    private View mProgressLayout;
    /**
     * While false, onBackPressed ignores both the back key and the toolbar close icon.
     */
    private boolean mUserActionsEnabled = true;
    /**
     * Set when the front side is taken and read when the back side arrives, so both paths reach
     * IneUploadingFragment together.
     */
    private String mFrontPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mati mati;
        // Mati.getInstance throws when the SDK was not set up. The exception's message becomes the
        // LoginError extra, and the activity finishes before any layout or views exist.
        try {
            mati = Mati.getInstance();
        } catch (RuntimeException e) {
            finishWithResult(RESULT_FIRST_USER, e.getMessage());
            return;
        }
        setContentView(R.layout.activity_kyc);
        mToolbar = findViewById(R.id.toolbar);
        mProgressIndicator = findViewById(R.id.progress_indicator);
        mActionButton = findViewById(R.id.action_main);
        mProgressLayout = findViewById(R.id.layout_progress);
        mToolbar.hideBackButton();
        // The close icon goes through onBackPressed, so it obeys the same disabled state as the
        // back key.
        mToolbar.setOnCloseClickListener(v -> onBackPressed());

        // Observed with this activity as owner, so the colours, logo and button follow every
        // configuration update while the screen lives.
        mati.getConfigurations().observe(this, configurations -> {
            Configurations.Global global = configurations.getGlobal();
            findViewById(R.id.layout_kyc).setBackgroundColor(global.getBackgroundColor());
            mToolbar.setIcon(global.getLogo());
            mToolbar.setTitleTextColor(global.getTitleTextColor());
            mActionButton.setBackground(global.getMainButtonBackgroundGradient());
            mActionButton.setTextColor(global.getMainButtonTextColor());
        });

        // A fresh start shows the first step. After recreation the fragment manager has already
        // restored the current step, so showStep re-applies it to the toolbar and button, with the
        // progress indicator set back to 0.
        if (savedInstanceState == null) {
            showStep(new StartVerificationFragment(), 0);
        } else {
            mFrontPhotoPath = savedInstanceState.getString(STATE_FRONT_PHOTO_PATH);
            // Assumes the restored container holds a KYCBaseFragment, as every step here does.
            showStep((KYCBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container), 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_FRONT_PHOTO_PATH, mFrontPhotoPath);
    }

    @Override
    public void onBackPressed() {
        if (mUserActionsEnabled) {
            new CloseDialog(this, v -> finishWithResult(RESULT_CANCELED, null)).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PickImageHelper gets the first look. A result it does not claim is treated like a
        // permission result and handed to the current camera step.
        if (!PickImageHelper.onActivityResult(this, requestCode, resultCode, data)) {
            onPermissionsResult(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onPermissionsResult(requestCode);
    }

    /**
     * Dropped when the current step is not a camera step.
     */
    private void onPermissionsResult(int requestCode) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof KYCBaseCameraFragment) {
            ((KYCBaseCameraFragment) fragment).onPermissionsResult(requestCode);
        }
    }

    /**
     * Besides dimming the main button to half opacity, this makes back and close do nothing until
     * enableUserActions is called.
     */
    public void disableUserActions() {
        mUserActionsEnabled = false;
        mActionButton.setEnabled(false);
        mActionButton.setAlpha(0.5f);
    }

    public void enableUserActions() {
        mUserActionsEnabled = true;
        mActionButton.setEnabled(true);
        mActionButton.setAlpha(1f);
    }

    public void showProgressDialog() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    public void dismissProgressDialog() {
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Progress indices: 0 start, 1 selfie, 2 INE, 3 finish; error and retake steps keep the index
     * of the step they repeat.
     */
    @Override
    public void onStartVerificationSelected() {
        showStep(new TakeSelfieFragment(), 1);
    }

    @Override
    public void onSelfieTaken(boolean identityExisted) {
        if (identityExisted) {
            showStep(new FinishFragment(), 3);
        } else {
            showStep(TakeINEPhotoFragment.newInstance(true), 2);
        }
    }

    @Override
    public void onSelfieError(String message) {
        Util.showErrorMessageOrSmthWrong(this, 0, message);
        showStep(new TakeSelfieErrorFragment(), 1);
    }

    @Override
    public void onRetakeSelfieSelected() {
        showStep(new TakeSelfieFragment(), 1);
    }

    @Override
    public void onINEPhotoTaken(String photoPath, boolean isFrontSide) {
        // A null path is taken as a failed photo, whichever side was being shot.
        if (photoPath == null) {
            showStep(new TakeInePhotoErrorFragment(), 2);
        } else if (isFrontSide) {
            mFrontPhotoPath = photoPath;
            showStep(ConfirmTextReadableFragment.newInstance(photoPath), 2);
        } else {
            // The back photo is paired with the front path kept from the earlier call.
            showStep(IneUploadingFragment.newInstance(mFrontPhotoPath, photoPath), 2);
        }
    }

    @Override
    public void onConfirmFrontTextReadable() {
        showStep(TakeINEPhotoFragment.newInstance(false), 2);
    }

    @Override
    public void onRetakeFrontPhoto() {
        showStep(TakeINEPhotoFragment.newInstance(true), 2);
    }

    @Override
    public void onRetakeIneSelected() {
        // A retake always restarts at the front side, even when the failure came from the back
        // photo.
        onRetakeFrontPhoto();
    }

    @Override
    public void onSuccessfullyUploaded() {
        // FinishFragment reads the scanned data while its view is built inside showStep, so the
        // list must be refreshed first.
        IdentityVerificationHelper.updateScannedData();
        showStep(new FinishFragment(), 3);
    }

    @Override
    public void onUploadingError(String errorMessage) {
        Util.showErrorMessageOrSmthWrong(this, 0, errorMessage);
        showStep(new TakeInePhotoErrorFragment(), 2);
    }

    /**
     * Replacing the uploading step destroys it, which cancels its requests.
     */
    @Override
    public void onRetakeFromUploading() {
        onRetakeFrontPhoto();
    }

    private void showStep(KYCBaseFragment fragment, int progress) {
        // commitNow runs the transaction at once, so the fragment is in place before its title and
        // action are read below. Allowing state loss lets a step change even after
        // onSaveInstanceState, for example when an upload finishes in the background.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNowAllowingStateLoss();
        mProgressIndicator.select(progress);
        mToolbar.setTitle(fragment.getTitle());
        mToolbar.setDescription(fragment.getDescription());
        View.OnClickListener listener = fragment.getOnActionClickListener();
        // A step with no action listener hides the main button entirely.
        mActionButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        mActionButton.setText(fragment.getActionName());
        mActionButton.setOnClickListener(listener);
    }

    private void finishWithResult(int resultCode, String errorMessage) {
        // EXTRA_KEY_CHECK is set on every outcome, including cancel and the init failure; the
        // identity id is added only for RESULT_OK.
        Intent data = new Intent().putExtra(MatiLoginManager.EXTRA_KEY_CHECK, true);
        if (resultCode == RESULT_OK) {
            data.putExtra(MatiLoginManager.EXTRA_KEY_IDENTITY_ID, IdentityVerificationHelper.getUserIdentityId());
        }
        if (errorMessage != null) {
            data.putExtra("LoginError", errorMessage);
        }
        setResult(resultCode, data);
        finish();
        // Called right after finish, so this screen slides out downward with no animation for the
        // screen beneath.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    /**
     * Last step: the finish texts and the documents the server read, with their OCR fields.
     */
    public static class FinishFragment extends KYCBaseFragment {

        /**
         * Read when the fragment is constructed. Mati must be set up and its configurations must
         * already hold a value, and later configuration updates do not reach this instance.
         */
        private final Configurations.FinishScreen mConfigs = Mati.getInstance().getConfigurations().getValue().getFinishScreen();

        @Override
        public String getTitle() {
            return mConfigs.getTitle();
        }

        @Override
        public String getDescription() {
            return mConfigs.getDescription();
        }

        @Override
        public String getActionName() {
            return mConfigs.getButtonText();
        }

        @Override
        public View.OnClickListener getOnActionClickListener() {
            return new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // getKYCActivity can give null here, and the tap is then ignored.
                    KYCActivity activity = getKYCActivity();
                    if (activity != null) {
                        activity.finishWithResult(RESULT_OK, null);
                    }
                }
            };
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_kyc_finish, container, false);
            LinearLayout documents = v.findViewById(R.id.layout_documents);
            // Documents appear in the order they were first saved, because a document saved again
            // keeps its place in the LinkedHashMap. A document without a type shows only its OCR
            // fields.
            for (IdentityDocument document : IdentityVerificationHelper.getScannedData()) {
                IdentityDocument.Type type = document.getType();
                if (type != null) {
                    ImageView image = new ImageView(getContext());
                    // READY shows the verified icon, and any other status shows the unverified
                    // one.
                    image.setImageResource(document.getStatus() == IdentityDocument.Status.READY
                            ? type.getVerifiedResId() : type.getUnverifiedResId());
                    documents.addView(image);
                }
                for (OCRField field : document.getFields()) {
                    documents.addView(new OCRFieldUI(getContext(), field));
                }
            }
            return v;
        }
    }
}
