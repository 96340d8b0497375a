/*
 * Checks runtime permissions and asks the system for any that are missing, reporting the outcome
 * through a listener. ensurePermissions answers at once if everything is granted. Otherwise it
 * stores the listener, the permission list and the settings flag, then requests only the missing
 * ones. The host Activity must pass its permission callback to onRequestPermissionsResult, which
 * checks each permission again and then either delivers a Result or opens the app settings screen.
 * Each instance holds one pending request, and a new ensurePermissions call overwrites it.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionsManager {

    /**
     * The permission request and the settings screen both use this code, so the host can route
     * both returns to onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 7777;

    private String[] mPermissions;
    private OnPermissionsResultListener mOnPermissionsResultListener;
    private boolean mOpenAppSettingsIfNeeded = false;

    private PermissionsManager() {

    }

    public static PermissionsManager createNew() {
        return new PermissionsManager();
    }

    public void ensurePermissions(Activity activity, String[] permissions, boolean openAppSettingsIfNeeded, OnPermissionsResultListener onPermissionsResultListener) {
        if (hasAllPermissions(activity, permissions)) {
            log("all permissions accepted");
            // Called synchronously with every permission listed as accepted; the stored fields are
            // left untouched.
            onPermissionsResultListener.onPermissionsResult(new Result(permissions, null));
            return;
        }
        mOnPermissionsResultListener = onPermissionsResultListener;
        mPermissions = permissions;
        mOpenAppSettingsIfNeeded = openAppSettingsIfNeeded;
        // This line is reached only on API 23 or later, because hasAllPermissions returns true
        // below that, so createResult gives a non-null Result here.
        activity.requestPermissions(createResult(activity, mPermissions).getDeniedPermissions().toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Returns false for any other request code so the caller can handle it. The system's grant
     * arrays are not needed, because createResult checks each stored permission again.
     */
    public boolean onRequestPermissionsResult(Activity activity, int requestCode) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }

        if (mOnPermissionsResultListener != null) {
            boolean openAppSettings = false;
            Result result = createResult(activity, mPermissions);
            // With the settings flag on and something denied, the result is delivered if every
            // denied permission would still show a rationale. If any would not, for example a
            // permission denied with "don't ask again", the settings screen opens instead.
            if (mOpenAppSettingsIfNeeded && !result.isAllPermissionsAccepted()) {
                boolean shouldOpenAppSettings = true;
                for (String permission : result.getDeniedPermissions()) {
                    if (!shouldShowRequestPermissionDialog(activity, permission)) {
                        shouldOpenAppSettings = false;
                    }
                }

                if (!shouldOpenAppSettings) {
                    Util.openAppSettingsScreen(activity, REQUEST_CODE);
                    openAppSettings = true;
                }
            }
            // When settings were opened, the listener and permissions stay stored, so a later call
            // with this code can report the outcome.
            if (!openAppSettings) {
                mOnPermissionsResultListener.onPermissionsResult(result);
                mOnPermissionsResultListener = null;
                mPermissions = null;
            }
        }

        // Cleared on every matching call, so that later call delivers the result instead of
        // opening settings again.
        mOpenAppSettingsIfNeeded = false;
        return true;
    }

    private boolean shouldShowRequestPermissionDialog(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static boolean hasAllPermissions(Context context, String... permissions) {
        // Before API 23 this always returns true, and an empty permission list also returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private Result createResult(Context context, String... permissions) {
        // Splits the permissions into granted and denied lists, and returns null before API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;

        List<String> acceptedPermissions = new ArrayList<>();
        List<String> requestedPermissions = new ArrayList<>();

        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED) {
                acceptedPermissions.add(p);
            } else {
                requestedPermissions.add(p);
            }
        }
        return new Result(acceptedPermissions, requestedPermissions);
    }

    public static class Result {
        private boolean mAllPermissionsAccepted;
        private List<String> mAcceptedPermissions, mDeniedPermissions;

        /**
         * Both constructors copy into new lists, treat null as empty, and mark all accepted
         * exactly when the denied list is empty; for example, ([CAMERA], null) gives true.
         */
        Result(List<String> acceptedPermissions, List<String> deniedPermissions) {
            mAcceptedPermissions = new ArrayList<>();
            mAcceptedPermissions.clear();
            if (acceptedPermissions != null) {
                mAcceptedPermissions.addAll(acceptedPermissions);
            }
            mDeniedPermissions = new ArrayList<>();
            mDeniedPermissions.clear();
            if (deniedPermissions != null) {
                mDeniedPermissions.addAll(deniedPermissions);
            }
            if (mDeniedPermissions.isEmpty()) {
                mAllPermissionsAccepted = true;
            }
        }

        Result(String[] acceptedPermissions, String[] deniedPermissions) {
            mAcceptedPermissions = new ArrayList<>();
            mAcceptedPermissions.clear();
            if (acceptedPermissions != null) {
                mAcceptedPermissions.addAll(Arrays.asList(acceptedPermissions));
            }
            mDeniedPermissions = new ArrayList<>();
            mDeniedPermissions.clear();
            if (deniedPermissions != null) {
                mDeniedPermissions.addAll(Arrays.asList(deniedPermissions));
            }
            if (mDeniedPermissions.isEmpty()) {
                mAllPermissionsAccepted = true;
            }
        }

        public boolean isAllPermissionsAccepted() {
            return mAllPermissionsAccepted;
        }

        List<String> getAcceptedPermissions() {
            return mAcceptedPermissions;
        }

        List<String> getDeniedPermissions() {
            return mDeniedPermissions;
        }
    }

    public interface OnPermissionsResultListener {
        void onPermissionsResult(Result result);
    }

    private void log(String str) {
        DebugLogger.log(str);
    }
}
