/*
 * Writes debug messages to Logcat under the tag DebugLogger, but only while enabled is true.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.util.Log;

public class DebugLogger {

    private static boolean enabled;

    public static void log(String str) {
        if (!enabled) return;
        Log.d("DebugLogger", str);
    }
}
