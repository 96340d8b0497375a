/*
 * Shows the start screen of the verification flow. Three text labels are filled from the
 * start-screen section of the Mati configurations, and the action button takes its label from the
 * same section. A tap reports onStartVerificationSelected to the host activity. Title and
 * description are empty strings.
 */
package com.lannenex.mati_kyc_sdk.kyc.start;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.lannenex.mati_kyc_sdk.Configurations;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.utils.SingleClickListener;

public class StartVerificationFragment extends KYCBaseFragment {

    public interface OnActionListener {
        void onStartVerificationSelected();
    }

    private OnActionListener mOnActionListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement OnActionListener.
        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onDetach() {
        mOnActionListener = null;
        super.onDetach();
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
        // Takes the configuration value at the moment of the call and is not observed, so the
        // button text can lag behind labels refreshed later.
        return Mati.getInstance().getConfigurations().getValue().getStartScreen().getButtonText();
    }

    @Override
    public View.OnClickListener getOnActionClickListener() {
        return new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                // After onDetach the listener is null and the tap is ignored.
                if (mOnActionListener != null) {
                    mOnActionListener.onStartVerificationSelected();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_start_verification, container, false);

        // The label views are looked up once here and captured by the observer below.
        final TextView stepsTitle = view.findViewById(R.id.label_steps_title);
        final TextView step1 = view.findViewById(R.id.label_step_1);
        final TextView step2 = view.findViewById(R.id.label_step_2);

        // Observed with the view as owner, so updates stop when this view is destroyed and later
        // config changes refresh the labels.
        Mati.getInstance().getConfigurations().observe(getViewLifecycleOwner(), new Observer<Configurations>() {
            @Override
            public void onChanged(Configurations configurations) {
                // A null configuration leaves the labels as the layout defined them.
                if (configurations != null) {
                    Configurations.StartScreen startScreen = configurations.getStartScreen();
                    stepsTitle.setText(startScreen.getStepsTitle());
                    step1.setText(startScreen.getStep1Text());
                    step2.setText(startScreen.getStep2Text());
                }
            }
        });

        return view;
    }

}
