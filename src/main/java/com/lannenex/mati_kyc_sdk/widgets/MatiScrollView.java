/*
 * ScrollView that forwards each scroll offset change to an optional listener before the standard
 * handling runs. The listener receives the new and previous horizontal and vertical positions.
 */
package com.lannenex.mati_kyc_sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MatiScrollView extends ScrollView {
    private OnScrolledListener mOnScrolledListener;

    public MatiScrollView(Context context) {
        super(context);
    }

    public MatiScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // With no listener set, changes go straight to the base class.
        if (mOnScrolledListener != null) {
            mOnScrolledListener.onScrolled(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrolledListener(OnScrolledListener mOnScrolledListener) {
        this.mOnScrolledListener = mOnScrolledListener;
    }

    public interface OnScrolledListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
