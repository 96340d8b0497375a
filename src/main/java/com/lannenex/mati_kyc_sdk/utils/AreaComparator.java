package com.lannenex.mati_kyc_sdk.utils;

import android.util.Size;

import java.util.Comparator;

/**
 * Compares two {@code Size}s based on their areas.
 */
public class AreaComparator implements Comparator<Size> {

    /**
     * Returns -1, 0 or 1 by comparing width times height. For example, 4000x3000 gives 12,000,000,
     * which is computed as a long.
     */
    @Override
    public int compare(Size lhs, Size rhs) {
        // We cast here to ensure the multiplications won't overflow
        return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                (long) rhs.getWidth() * rhs.getHeight());
    }
}
