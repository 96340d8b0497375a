/*
 * Stand-in for io.dflabs.lib.utils.Prefs (a library no registry serves): it holds the Context whose default
 * shared preferences the library works on. Called members only.
 */
package io.dflabs.lib.utils;

import android.content.Context;

public class Prefs {
    private static Context defaultContext;

    public static void setDefaultContext(Context context) {
        defaultContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
