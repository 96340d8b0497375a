/*
 * Confirmation dialog for closing: the cancel action runs the caller's close listener, while a tap
 * on the continue action or on the root layout dismisses the dialog. When the host is a
 * BaseActivity, it observes the SDK's shared Configurations LiveData. On each change it restyles
 * text colors and button backgrounds and sets the title and button texts.
 */
package com.lannenex.mati_kyc_sdk.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.lannenex.mati_kyc_sdk.Configurations;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.base.BaseActivity;

public class CloseDialog extends Dialog {

    public CloseDialog(Context context, View.OnClickListener closeClickListener) {
        super(context, R.style.MatiAlertDialog);
        setContentView(R.layout.dialog_close);

        findViewById(R.id.layout_root).setOnClickListener(v -> dismiss());

        final TextView title = findViewById(R.id.label_title);
        final TextView continueButton = findViewById(R.id.action_continue);
        final TextView cancel = findViewById(R.id.action_cancel);

        continueButton.setOnClickListener(v -> dismiss());
        // The cancel button does not dismiss the dialog itself; what happens next is left to the
        // given listener.
        cancel.setOnClickListener(closeClickListener);

        if (context instanceof BaseActivity) {
            // The observer is bound to the activity's lifecycle, so updates stop once the activity
            // is destroyed. With any other context the layout keeps its default texts and colors.
            Mati.getInstance().getConfigurations().observe((BaseActivity) context, new Observer<Configurations>() {
                @Override
                public void onChanged(Configurations configurations) {
                    // A null value leaves the current styling and texts as they are.
                    if (configurations != null) {
                        Configurations.Global global = configurations.getGlobal();

                        title.setTextColor(global.getTitleTextColor());

                        continueButton.setBackground(global.getSecondaryButtonBackgroundGradient());
                        continueButton.setTextColor(global.getSecondaryButtonTextColor());

                        cancel.setBackground(global.getMainButtonBackgroundGradient());
                        cancel.setTextColor(global.getMainButtonTextColor());

                        Configurations.CloseDialog data = configurations.getCloseDialog();
                        title.setText(data.getTitle());
                        continueButton.setText(data.getSecondaryButtonText());
                        cancel.setText(data.getPrimaryButtonText());
                    }
                }
            });
        }
    }
}
