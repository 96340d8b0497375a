/*
 * Horizontal row of step indicators, inflated from a layout, that highlights one child as the
 * current step and remembers which one.
 */
package com.lannenex.mati_kyc_sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lannenex.mati_kyc_sdk.R;

public class ProgressIndicator extends LinearLayout {
    private int mSelectedPosition = 0;

    public ProgressIndicator(Context context) {
        this(context, null);
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_progress_indicator, this, true);
        setOrientation(HORIZONTAL);
        select(0);
    }

    public void select(int position) {
        // Positions outside 0 to 3 fall back to 0, e.g. select(5) highlights the first child.
        if (position < 0 || position > 3) {
            position = 0;
        }

        for (int i = 0; i < getChildCount(); i++) {
            if (i == position) {
                // A selected first child gets the blue background and any other selected child the
                // red one. Every unselected child gets the neutral background.
                getChildAt(i).setBackgroundResource(i == 0 ? R.drawable.indicator_selected_blue : R.drawable.indicator_selected_red);
            } else {
                getChildAt(i).setBackgroundResource(R.drawable.indicator_not_selected);
            }
        }

        mSelectedPosition = position;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }
}
