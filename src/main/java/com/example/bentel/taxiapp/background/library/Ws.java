/*
 * Returns a device identifier string, choosing between the telephony IMEI, the legacy device ID
 * and the secure Android ID by platform level and by whether READ_PHONE_STATE is granted. getImei
 * never throws: an exception falls back to the Android ID, and then to an empty string. The
 * permission helpers are separate, and requesting needs a Context that is an Activity.
 */
package com.example.bentel.taxiapp.background.library;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Ws {

    private static final int GET_IMEI = 1;

    public static String getImei(Context ctx) {
        try {

            TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(  Context.TELEPHONY_SERVICE );

            // Without READ_PHONE_STATE no branch below runs, and the result is the empty string at
            // the end, on every platform level.
            if(ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){

            // On Android 10 (Q) and later, the Android ID is returned rather than reading
            // telephony identifiers.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                    // On O through P the IMEI is preferred, and a null IMEI falls back to the
                    // Android ID.
                    if(telephonyManager.getImei() != null){
                        return telephonyManager.getImei();
                    }else{
                        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }

                }else{
                    // Below O, getDeviceId is the only identifier read.
                    return telephonyManager.getDeviceId();
                }
            }

            return "";
        }catch (Exception e){
            // Reached on any exception, such as a null TelephonyManager or a SecurityException;
            // the empty string is the last resort.
            try{
                return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            }catch (Exception e2){
                return "";
            }
        }
    }

    public static boolean isPermissionGranted(String permission, Context ctx) {

        // From M on, permissions are checked at runtime through ContextCompat; earlier levels use
        // checkCallingOrSelfPermission, which also accepts a permission held by the calling
        // process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            int result = ctx.checkCallingOrSelfPermission(permission);
            return result == PackageManager.PERMISSION_GRANTED;
        }
    }

    private static void requestPermission(String permission, int requestCode, Context ctx) {
        // A Context that is not an Activity throws ClassCastException here; the answer comes back
        // to that Activity's onRequestPermissionsResult with requestCode.
        ActivityCompat.requestPermissions((Activity) ctx, new String[]{permission}, requestCode);
    }

}
