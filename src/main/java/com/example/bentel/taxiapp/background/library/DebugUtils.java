package com.example.bentel.taxiapp.background.library;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

/**
 * Brings the device to the driver's attention when a ride request arrives.
 */
public class DebugUtils {

    private static final long WAKE_TIME = 10 * 1000;

    /**
     * Turns the screen on, shows the activity over the lock screen and keeps the screen on for a
     * while.
     */
    public static void riseAndShine(Activity activity) {
        // From Android 8.1 the activity calls take the place of the window flags below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (power != null) {
            PowerManager.WakeLock wakeLock = power.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "taxiapp:riseAndShine");
            // Released on its own after WAKE_TIME (10 s); ON_AFTER_RELEASE keeps the screen on a
            // little past that.
            wakeLock.acquire(WAKE_TIME);
        }
    }
}
