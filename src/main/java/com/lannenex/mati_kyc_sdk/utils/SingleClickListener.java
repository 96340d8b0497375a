/*
 * Passes a click to onSingleClick only if at least 1000 ms have passed since the last click it
 * passed on.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class SingleClickListener implements View.OnClickListener {

    private long mLastClickTime = 0;

    @Override
    public void onClick(View v) {
        // Dropped clicks do not move mLastClickTime, so the wait always counts from the last click
        // that was passed on.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
