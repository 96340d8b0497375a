/*
 * Holds one SharedPreferences opened in private mode under a fixed file name. init must run first,
 * later init calls are ignored, and getInstance returns null until init has run.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

    private static final String SHARED_PREFERENCES = "com.lannenex.shared_preferences";

    private static PreferencesManager sPreferencesManager;

    private SharedPreferences mPrefs;

    private PreferencesManager(Context context) {
        mPrefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        if (sPreferencesManager == null) {
            sPreferencesManager = new PreferencesManager(context);
        }
    }

    public static PreferencesManager getInstance() {
        return sPreferencesManager;
    }
}
