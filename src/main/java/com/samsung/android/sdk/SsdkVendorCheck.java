package com.samsung.android.sdk;

import android.os.Build;

/**
 * Tells whether the SDK runs on a device of the vendor whose framework extensions it can load.
 */
public final class SsdkVendorCheck {
    private SsdkVendorCheck() {
    }

    public static boolean isSamsungDevice() {
        // Either field may carry the vendor name, so both are checked, ignoring case.
        return "samsung".equalsIgnoreCase(Build.BRAND) || "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
