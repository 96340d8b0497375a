/*
 * Static Android helpers for the driver app: service and foreground checks, keyboard, dialer and
 * WhatsApp intents, map marker bitmaps, permission lists, date strings, hashing and a night-time
 * flashlight blinker. The blinker keeps its state in static fields: detect_hour_and_flash picks
 * the camera handle and starts Thread_flash, turnOnFlashLight and turnOffFlashLight use that
 * handle, and turOffFlaash stops the thread. The blink loop reads Globalsession on each pass, so
 * the hour window and the DetectScreen flag set there control when it starts and stops.
 */
package com.example.bentel.taxiapp.background.library;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bentel.taxiapp.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Utils {
    /**
     * The current blink thread. Each running loop checks that it is still the thread held here, so
     * assigning a new thread makes the older one exit at its next check.
     */
    static public Thread Thread_flash;
    /**
     * Camera handles set by detect_hour_and_flash: CameraManager and the first camera id on API 23
     * and up, the legacy Camera object below that. The torch methods use whichever applies and
     * silently do nothing if it was never set.
     */
    private static CameraManager mCameraManager;
    private static Camera dispCamara;
    private static String mCameraId;

    /**
     * Scans every running service the system reports, up to Integer.MAX_VALUE, and matches on the
     * fully qualified class name.
     */
    static public boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    static public void initializeSSLContext(Context mContext) {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /** Releases each sound now, or once it ends when it is still playing. */
    public static void releaseWhenDone(MediaPlayer... sounds) {
        // Each argument must be non-null. A playing player is released by its completion listener
        // once it ends; any other player is released at once.
        for (MediaPlayer sound : sounds) {
            if (sound.isPlaying()) {
                sound.setOnCompletionListener(MediaPlayer::release);
            } else {
                sound.release();
            }
        }
    }

    public static void whatsapp(Activity activity, String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The phone string is appended to the URL as given, so it must already be in the form
            // the link expects; failures, such as no app handling the intent, are only printed.
            intent.setData(Uri.parse("https://wa.me/" + phone));
            activity.startActivity(intent);
        } catch (Exception e) {
            // Manejo de excepciones
            e.printStackTrace();
        }
    }

    public static void hideKeyboard(Activity mActivity) {
        try {
            // With no focused view there is no window token to pass, so nothing happens.
            View view = mActivity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ignored) {

        }
    }

    public static String getCurretOnlyDate() {
        // Despite its name, this returns date and time in the device's default time zone, in the
        // pattern shown.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }

    public static boolean  isAppIsInBackground(Context context) {
        // Starts as true, so any exception or a missing match reports the app as in the
        // background.
        boolean isInBackground = true;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Above API 20, checks every foreground process for this package name; older releases
            // only look at the package of the top task's activity.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName())) {
                    isInBackground = false;
                }
            }
        } catch (Exception ignored) {

        }
        return isInBackground;
    }

    /**
     * Gets camera access and then, only when the current hour falls in the window from the
     * notification settings, starts a thread that blinks the torch at 500 ms on and 500 ms off.
     * The thread stops when DetectScreen becomes 0, when it is interrupted, or when a newer thread
     * replaces it in Thread_flash.
     */
    public static void detect_hour_and_flash(Context context, Globalsession globalsession) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // Uses the first camera the manager lists; a CameraAccessException leaves
                // mCameraId as it was, so the later torch calls fail and are ignored.
                mCameraId = mCameraManager.getCameraIdList()[0];
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            try {
                dispCamara = Camera.open();
            } catch (Exception ignored) {
            }
        }
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        //VALIDATION FOR NIGHT
        if (globalsession.GetPermissionLightMinus() > globalsession.GetPermissionLightMax()) {
            if (hour > globalsession.GetPermissionLightMinus() || hour < globalsession.GetPermissionLightMax()) {
                Thread_flash = new Thread() {
                    public void run() {
                        while (true) {
                            if (globalsession.GetDetectScreen() == 0) {
                                // Interrupting and switching off here covers the case where
                                // Thread_flash already refers to a newer thread.
                                if (Thread_flash != null) {
                                    Thread_flash.interrupt();
                                    turnOffFlashLight();
                                }
                                break;
                            } else {
                                // Leaves the loop when another call has replaced this thread, or
                                // when an interrupt was kept by delay().
                                if (Thread_flash != this || isInterrupted()) {
                                    break;
                                } else {
                                    turnOnFlashLight();
                                    delay(500, context);
                                    turnOffFlashLight();
                                    delay(500, context);
                                }
                            }
                        }
                        // The torch is switched off again after the loop, so it is left off
                        // whichever way the loop ended.
                        turnOffFlashLight();
                        turnOffFlashLight();
                    }
                };
                Thread_flash.start();
            }
        } else if (hour >= globalsession.GetPermissionLightMinus() && hour <= globalsession.GetPermissionLightMax()) {
            Thread_flash = new Thread() {
                public void run() {
                    while (true) {
                        if (globalsession.GetDetectScreen() == 0) {
                            if (Thread_flash != null) {
                                Thread_flash.interrupt();
                                turnOffFlashLight();
                            }
                            break;
                        } else {
                            if (Thread_flash != this || isInterrupted()) {
                                break;
                            } else {
                                turnOnFlashLight();
                                delay(500, context);
                                turnOffFlashLight();
                                delay(500, context);
                            }
                        }
                    }
                    turnOffFlashLight();
                    turnOffFlashLight();
                }
            };
            Thread_flash.start();
        }
    }

    /**
     * On API 23 and up this toggles the torch through CameraManager; below that it sets torch
     * flash mode on the legacy camera and starts its preview. Any failure, including an
     * uninitialised handle, is swallowed.
     */
    public static void turnOnFlashLight() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCameraManager.setTorchMode(mCameraId, true);
            } else {
                Camera.Parameters mParameters = dispCamara.getParameters();
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                dispCamara.setParameters(mParameters);
                dispCamara.startPreview();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Mirrors turnOnFlashLight but does not stop the legacy preview, which stays started.
     */
    public static void turnOffFlashLight() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCameraManager.setTorchMode(mCameraId, false);
            } else {
                Camera.Parameters mParameters = dispCamara.getParameters();
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                dispCamara.setParameters(mParameters);
            }
        } catch (Exception ignored) {

        }
    }

    // Waits delay milliseconds; an interrupt stays set for the flash loop to see
    public static void delay(int delay, Context context) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Interrupts the current blink thread, which exits at its next check, and switches the torch
     * off right away so it does not wait for the loop.
     */
    public static void turOffFlaash() {
        if (Thread_flash != null) {
            Thread_flash.interrupt();
            turnOffFlashLight();
        }
    }

    /**
     * The cast needs a bitmap drawable resource; other drawable types throw ClassCastException.
     * The icon is scaled to 70×78 px without filtering, as in the two methods below.
     */
    static public Bitmap getBitmapCar(Context context) {
        BitmapDrawable bitmapdraw = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_new_car);
        Bitmap b = bitmapdraw.getBitmap();
        return Bitmap.createScaledBitmap(
                b,
                70,
                78,
                false
        );
    }

    static public Bitmap getBitmapUser(Context context) {
        BitmapDrawable bitmapdraw = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_icon_user_data);
        Bitmap b = bitmapdraw.getBitmap();
        return Bitmap.createScaledBitmap(
                b,
                70,
                78,
                false
        );
    }

    static public Bitmap getBitmapUserAlert(Context context) {
        BitmapDrawable bitmapdraw = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_sos_data);
        Bitmap b = bitmapdraw.getBitmap();
        return Bitmap.createScaledBitmap(
                b,
                70,
                78,
                false
        );
    }


    static public void callActionPhone(Context mContext, String number) {
        if (number != null && !number.isEmpty()) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + number));
            // Without CALL_PHONE granted, the method returns silently with no call and no message;
            // only a null or empty number shows the toast.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mContext.startActivity(callIntent);
        } else {
            Alerts.showToastMessage(mContext, R.string.number_phone_call_sr);
        }
    }

    /**
     * Rounds to the given number of decimals with round-half-even. For example, 3.14159 with 2
     * gives factor 100, then 314.159 becomes 314, so the result is 3.14; 0.125 with 2 gives 12.5,
     * which becomes 12, so the result is 0.12.
     */
    static public double redondearDecimales(double valorInicial, int numeroDecimales) {
        // The int cast limits the factor to Integer.MAX_VALUE, so numeroDecimales above 9 no
        // longer scales by a true power of ten.
        double factor = (int) Math.pow(10.0, numeroDecimales);
        return Math.rint(valorInicial * factor) / factor;
    }

    /**
     * Hashes the text with the digest algorithm named in a string resource and returns lowercase
     * hex, two characters per byte; an unknown algorithm name gives "". A null PW throws.
     */
    public static String encriptData(String PW, Context context) {
        String hex = "";
        String typeEncrip = context.getString(R.string.type_encrypt);
        try {
            // Encode byte[]
            MessageDigest message = MessageDigest.getInstance(typeEncrip);
            // getBytes uses the platform default charset, so the same text must be encoded the
            // same way wherever the hash is compared.
            message.update(PW.getBytes());
            byte messageDigest[] = message.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into 0–255, and the loop below pads to
                // two digits: byte -1 gives "ff" and byte 5 gives "05".
                hex = Integer.toHexString(0xFF & aMessageDigest);
                while (hex.length() < 2) hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    /**
     * Returns the permissions from this list that are not yet granted, in the order checked, ready
     * to pass to a permission request; an empty list means all are granted.
     */
    static public List<String> ValidatePermission(Context context) {
        List<String> permissionsNeeded = new ArrayList<>();

        addPermission(permissionsNeeded, Manifest.permission.ACCESS_FINE_LOCATION, context);
        addPermission(permissionsNeeded, Manifest.permission.ACCESS_COARSE_LOCATION, context);
        addPermission(permissionsNeeded, Manifest.permission.CALL_PHONE, context);
        addPermission(permissionsNeeded, Manifest.permission.READ_EXTERNAL_STORAGE, context);
        addPermission(permissionsNeeded, Manifest.permission.CAMERA, context);
        addPermission(permissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE, context);
        addPermission(permissionsNeeded, Manifest.permission.READ_EXTERNAL_STORAGE, context);
        addPermission(permissionsNeeded, Manifest.permission.READ_PHONE_STATE, context);

        return permissionsNeeded;
    }

    /**
     * Uses Context.checkSelfPermission, which requires API 23 or higher at runtime.
     */
    static private void addPermission(List<String> permissionsList, String permission, Context context) {
        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
        }
    }

    /**
     * Parses a yyyy-MM-dd string with Joda-Time and returns the short weekday name in the default
     * locale, followed by a space; unparseable or null input gives "".
     */
    public static String formatterDayStringDay(String dateString) {
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy-MM-dd");
        Date date = new Date();
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEE ");
        String date1 = "";
        try {
            date1 = inputFormat.format(dtfOut.parseLocalDate(dateString).toDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date1;
    }

    public static String formatterDayString(String dateString) {
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy-MM-dd");
        Date date = new Date();
        // With SimpleDateFormat, "yyy" prints the full year, since only a count of two truncates
        // it; the result is day/month/year plus a trailing space, or "" if parsing fails.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyy ");
        String date1 = "";
        try {
            date1 = inputFormat.format(dtfOut.parseLocalDate(dateString).toDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date1;
    }

    public static void setRecyclerViewInstance(Context context, RecyclerView recyclerView) {
        // Fixed size tells RecyclerView that item changes do not resize the view itself; the
        // layout manager is a vertical LinearLayoutManager.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }
}
