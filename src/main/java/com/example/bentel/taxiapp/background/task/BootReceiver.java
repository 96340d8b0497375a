/*
 * Restarts the location tracking service when this receiver gets a broadcast, but only if the
 * stored session reports a login and a non-empty email. A LoginPresenter is built just to reach
 * that session. The ActivityManager is then checked so that a service already running is not
 * started again. Both the alarm and the notification of LocationListenerService send their
 * broadcasts to this receiver.
 */
package com.example.bentel.taxiapp.background.task;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.bentel.taxiapp.presenter.implementations.LoginPresenter;

public class BootReceiver extends BroadcastReceiver {
    public static final String TAG = "TrackingService";
    private LoginPresenter mLoginPresenter;

    @Override
    public void onReceive(final Context context, Intent intent) {
        mLoginPresenter = new LoginPresenter(context, null);
        if (mLoginPresenter.getGlobalsession().Loggin() && mLoginPresenter.getGlobalsession().GetEmail().length() > 0) {
            if (!isMyServiceRunning(LocationListenerService.class, context)) {
                Log.d(TAG, "Intenta revivir 2");
                LocationListenerService.startMainService(context);
            }else {
                Log.d(TAG, "Esta corriendo murio pero no revivas");
            }
        }
    }

    /**
     * Walks every running service and matches on the fully qualified class name. Passing
     * Integer.MAX_VALUE puts no limit on how many entries are returned.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
