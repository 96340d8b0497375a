/*
 * Shows the captured front photo of the document so the user can confirm that its text is readable
 * or take it again. The photo path travels in the fragment arguments, is read in onCreate and is
 * loaded into the image view in onCreateView. Both the confirm and retake choices go to the host
 * activity, which must implement OnActionListener.
 */
package com.lannenex.mati_kyc_sdk.kyc.ine;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lannenex.mati_kyc_sdk.GlideApp;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;
import com.lannenex.mati_kyc_sdk.utils.glide.CropToFitTransformation;

public class ConfirmTextReadableFragment extends KYCBaseFragment {

    public interface OnActionListener {
        void onConfirmFrontTextReadable();

        void onRetakeFrontPhoto();
    }

    private static final String EXTRA_KEY_PHOTO_PATH = "EXTRA_KEY_PHOTO_PATH";

    private OnActionListener mOnActionListener;

    private String mPhotoPath;

    public static ConfirmTextReadableFragment newInstance(String photoPath) {
        ConfirmTextReadableFragment fragment = new ConfirmTextReadableFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_KEY_PHOTO_PATH, photoPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnActionListener, or this cast throws ClassCastException on
        // attach.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onDetach() {
        // Cleared so that clicks arriving after detach fall through the null checks instead of
        // reaching a detached host.
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance; a
        // fragment created any other way fails here.
        mPhotoPath = getArguments().getString(EXTRA_KEY_PHOTO_PATH);
    }

    @Override
    public String getTitle() {
        // Empty title and description, so only the photo and the action button carry the screen.
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getActionName() {
        return getString(R.string.continue_);
    }

    @Override
    public View.OnClickListener getOnActionClickListener() {
        return new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The main action button confirms the photo; the null check drops clicks after
                // detach.
                if (mOnActionListener != null) {
                    mOnActionListener.onConfirmFrontTextReadable();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_confirm_text_readable, container, false);
        ImageView imageDocument = v.findViewById(R.id.image_document);

        // Memory and disk caching are both skipped, so each view creation decodes the file at
        // mPhotoPath again, and a photo rewritten under the same path is never served from cache.
        GlideApp.with(this)
                .load(mPhotoPath)
                .transform(new CropToFitTransformation(0.5F, 0.42F))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageDocument);

        v.findViewById(R.id.action_retake).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onRetakeFrontPhoto();
                }
            }
        });

        return v;
    }
}
