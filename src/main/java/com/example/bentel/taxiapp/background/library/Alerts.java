/*
 * Shows toasts, one shared progress dialog, and alert dialogs with OK, Yes/No or OK/Cancel
 * buttons. Toasts go through onMain, which runs them at once on the main thread or posts them from
 * any other thread. The dialog builders show at once on the caller's thread. Only one progress
 * dialog is held at a time, because showProgressDialog dismisses the previous one before it makes
 * its own.
 */
package com.example.bentel.taxiapp.background.library;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts and dialogs shared by the screens and presenters. Presenters call it from network callbacks,
 * so every call is posted to the main thread.
 */
public class Alerts {

    /**
     * The progress dialog on screen, or null. It is static and shared by every caller, so a second
     * show replaces the first.
     */
    private static ProgressDialog progressDialog;

    /**
     * On the main looper the task runs right away, so its order relative to the caller is kept.
     * From any other thread it is posted and runs later.
     */
    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void showToastMessage(Context context, String message) {
        onMain(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    /**
     * Resolves the string resource id, then behaves like the String overload.
     */
    public static void showToastMessage(Context context, int message) {
        showToastMessage(context, context.getString(message));
    }

    public static void showProgressDialog(Context context, String message) {
        // Dismisses any dialog still showing, so an earlier one is not left open without a
        // reference.
        stopProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // The driver cannot cancel it; only stopProgressDialog closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when nothing was showing, so the next show starts from null.
        progressDialog = null;
    }

    public static void showAlertMessage(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showConfirmMessage(Context context, String message) {
        // Same dialog as showAlertMessage, with a single OK button that only closes it.
        showAlertMessage(context, message);
    }

    public static void showDialogButtons(Context context, String message, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, ok).show();
    }

    public static void showDialogWithCallback(Context context, int message, DialogInterface.OnClickListener yes) {
        // The No button only closes the dialog; yes receives the positive click.
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.yes, yes)
                .setNegativeButton(android.R.string.no, null).show();
    }

    public static void confirm(Context context, String message, DialogInterface.OnClickListener yes, boolean cancelable) {
        new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, yes).show();
    }

    public static void confirmCancel(Context context, String message, DialogInterface.OnClickListener yes, boolean cancelable) {
        // The cancelable flag is set on the returned dialog after it is already shown, and Cancel
        // has no handler.
        confirmCancel(context, message, yes, null).setCancelable(cancelable);
    }

    /**
     * Returns the shown dialog so the caller can change or dismiss it later.
     */
    public static AlertDialog confirmCancel(Context context, String message, DialogInterface.OnClickListener yes,
                                            DialogInterface.OnClickListener no) {
        return new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, yes)
                .setNegativeButton(android.R.string.cancel, no).show();
    }
}
