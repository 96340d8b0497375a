/*
 * Static helpers for file extensions, network checks, toast messages, unit conversion, the app
 * settings screen, text gradients and slide animations. The error-message overloads all end in one
 * method that picks between a no-connection notice, a slow-connection notice and the given
 * message.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.lannenex.mati_kyc_sdk.R;

public class Util {

    private Util() {

    }

    /**
     * The dot is kept: "scan.front.jpg" gives ".jpg", and null or a name with no dot gives "".
     */
    public static String getExtension(String str) {
        int dotIndex = str == null ? -1 : str.lastIndexOf('.');
        return dotIndex == -1 ? "" : str.substring(dotIndex, str.length());
    }

    public static boolean hasInternetConnection(Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Any active network that is not in the DISCONNECTED state counts, so one that is still
        // connecting returns true.
        if (activeNetwork != null && !NetworkInfo.State.DISCONNECTED.equals(activeNetwork.getState())) {
            isConnected = true;
        }
        return isConnected;
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShortMessage(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }

    public static void showSmthWrongMessage(Context context) {
        showShortMessage(context, R.string.something_went_wrong);
    }

    public static void showErrorMessageOrSmthWrong(Context context, int responseCode, String errorMessage) {
        showErrorMessage(context, responseCode, errorMessage, R.string.something_went_wrong);
    }

    public static boolean showErrorMessage(Context context, int responseCode, String errorMessage, int defaultErrorMessageId) {
        // A null message is replaced by the given string resource, so this overload always shows a
        // toast and returns true.
        return showErrorMessage(context, responseCode, errorMessage == null ? context.getString(defaultErrorMessageId) : errorMessage);
    }

    /**
     * No connection is checked first, then response code -2, then the given message. Returns
     * whether a toast was shown, which is false only when connected with a null message.
     */
    public static boolean showErrorMessage(Context context, int responseCode, String errorMessage) {
        String s;
        if (!Util.hasInternetConnection(context)) {
            s = "No internet connection.";
        } else if (responseCode == -2) {
            s = "Your internet connection seems to be slow.";
        } else {
            s = errorMessage;
        }
        if (s != null) {
            Util.showShortMessage(context, s);
        }
        return s != null;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = -1;
        // Reads the platform's status_bar_height dimension; when it is missing, falls back to 24
        // dp, which is 72 px at density 3.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return resourceId > 0 ? statusBarHeight : dpToPx(context, 24);
    }

    public static int dpToPx(Context context, float dp) {
        // The result is truncated toward zero, so 24 dp at density 2.625 gives 63 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int pxToDp(Context context, float px) {
        // Also truncates: 100 px at density 3 gives 33 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    public static int spToPx(Context context, float sp) {
        // Uses scaledDensity, which includes the user's font scale, unlike dpToPx.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int pxToSp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static void openAppSettingsScreen(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's own details page, addressed as package:<package name>. It is started
        // for a result so the caller's request code comes back, as PermissionsManager does with
        // its own code.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void setTextColorGradient(TextView tv, int _fromColor, int _toColor) {
        // The gradient runs from fromColor at the text's measured width on the top edge to toColor
        // at the left edge, one text size down, and clamps beyond that. It changes the TextView's
        // paint directly.
        LinearGradient linearGradient = new LinearGradient(tv.getPaint().measureText(tv.getText().toString()),
                0, 0, tv.getTextSize(), new int[]{_fromColor, _toColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        tv.getPaint().setShader(linearGradient);
    }

    public static Animation createSlideInActionButtonAnimation() {
        // Starts one parent width to the left and ends at the view's own place over 200 ms, with
        // the vertical position unchanged.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(200);
        return animation;
    }

    public static Animation createSlideOutActionButtonAnimation() {
        // Moves from the view's own place to one parent width to the right over 200 ms.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(200);
        return animation;
    }
}
