/*
 * Runs a foreground service that keeps the newest device position and, on a Handler loop, passes
 * it to TrackerPresenter, or polls again five seconds later while no fix has arrived yet.
 * TrackerPresenter answers through the OnTrackerResponse callbacks. Each of them except
 * onCloseSession calls getTracking, which reposts the loop five seconds ahead. Along the way they
 * write the tracker and travel status into the session, open a screen, or arm a timeout that
 * rejects a ride request left unanswered. Static flags hold this state across service instances
 * and for other classes. On destroy the loops and location updates stop, and an alarm is set so
 * that BootReceiver can start the service again.
 */
package com.example.bentel.taxiapp.background.task;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.utils.NotificationService;
import com.example.bentel.taxiapp.model.DriverTracker;
import com.example.bentel.taxiapp.model.DriverTrackerCustomerResponse;
import com.example.bentel.taxiapp.model.DriverTrackerResponse;
import com.example.bentel.taxiapp.model.Vehiculos;
import com.example.bentel.taxiapp.model.VehiculosPermi;
import com.example.bentel.taxiapp.presenter.callback.OnFinishTravel;
import com.example.bentel.taxiapp.presenter.callback.OnTrackerResponse;
import com.example.bentel.taxiapp.presenter.callback.SelectVehicleCallback;
import com.example.bentel.taxiapp.presenter.implementations.ApplicationPresenter;
import com.example.bentel.taxiapp.presenter.implementations.MessagesPresenter;
import com.example.bentel.taxiapp.presenter.implementations.SelectVehiclePresenter;
import com.example.bentel.taxiapp.presenter.implementations.TrackerPresenter;
import com.example.bentel.taxiapp.view.activities.ListTravelInitActivity;
import com.example.bentel.taxiapp.view.activities.MainMenuActivity;
import com.example.bentel.taxiapp.view.activities.MainTravelActivity;
import com.example.bentel.taxiapp.view.activities.NewServiceActivity;
import com.example.bentel.taxiapp.view.activities.SplashActivity;

import io.dflabs.lib.utils.Prefs;

import java.util.Iterator;
import java.util.List;

public class LocationListenerService extends Service implements LocationListener,
        OnTrackerResponse, SelectVehicleCallback {
    public static final String TAG = "TrackingService";
    protected static LocationManager locationManager;
    /**
     * Customer list from the last onTrackerResponseFreeCustomerNow that passed the sendTRaveel
     * gate; it can be null when that response carried none.
     */
    public static List<DriverTrackerCustomerResponse> DriverTrackerCustomerResponseCustomers;

    /**
     * True while a rejection is in flight. cancelTimerThread does nothing while it is set, and
     * both outcomes of RechazarViaje clear it.
     */
    public static boolean sendCancelService = false;
    public static boolean initTimerCancel = false;
    /**
     * Gate for opening a travel or customer-list screen. The first InProcess, RideProcess or
     * FreeCustomerNow answer clears it and opens its screen. In this class only a successful
     * RechazarViaje sets it back to true.
     */
    public static boolean sendTRaveel = true;
    /**
     * This class only ever sets it to false. While it is true, cancelTimerThread returns without
     * rejecting the request.
     */
    public static boolean sendInitTravel = false;
    public static boolean isOkService = true;
    /**
     * Chooses the loop's branch: true sends the latest fix, false only reschedules through
     * getTracking. This class only ever assigns true.
     */
    public static boolean isTrackingData = true;
    /**
     * Raised whenever driverTrackerCustomerResponseGlobal takes a new first customer. In this
     * class it is cleared only in onCreate.
     */
    public static boolean driverTrackerCustomerResponseGlobalSend = false;
    /**
     * Latest fix stored by onLocationChanged. It stays null until the first fix arrives, and until
     * then the loop keeps polling without sending.
     */
    Location locationGPS_now = null;
    /**
     * First customer of the latest list. It is compared by id_request_ride, so a repeated list
     * leaves it unchanged.
     */
    public static DriverTrackerCustomerResponse driverTrackerCustomerResponseGlobal = null;
    ApplicationPresenter mApplicationPresenter;
    /**
     * Becomes false in onDestroy. getTracking and onTrackerResponseClientRequest check it, so a
     * destroyed instance neither reposts its loop nor opens screens.
     */
    public boolean active;
    Globalsession globalsession;
    MessagesPresenter messagesPresenter;
    private SelectVehiclePresenter selectVehiclePresenter;
    /**
     * Sends positions and rejections. Its answers come back to this service through the
     * OnTrackerResponse methods.
     */
    TrackerPresenter Tacker;

    /**
     * Bound to the looper of the thread that constructs the service, so both runnables run on that
     * thread.
     */
    private Handler customHandler = new Handler();

    private Handler customCancelTravelHandler = new Handler();
    /**
     * One pass of the tracking loop. After sending a fix it does not repost itself; the callback
     * that handles the tracker answer keeps the loop alive through getTracking.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            if (!isMyServiceRunning(LocationListenerService.class, getApplicationContext())) {
                Log.d(TAG, "Intenta revivir 3");
                // isOkService is false only after onDestroy, which also removes this loop.
                if (!isOkService) {
                    startMainService(getApplicationContext());
                }
            }
            if (isTrackingData) {
                if (locationGPS_now != null) {
                    sendNewLocation(locationGPS_now);
                } else {
                    // Removing first leaves at most one pending copy of the loop before the 5000
                    // ms retry is posted.
                    customHandler.removeCallbacks(updateTimerThread);
                    customHandler.postDelayed(updateTimerThread, 5000);
                }
            } else {
                getTracking();
            }
        }
    };
    /**
     * Runs time_out seconds after a ride request arrives and rejects it, unless a rejection is
     * already pending or sendInitTravel is set. sendCancelService is set before the call, so a
     * second run cannot send another rejection while the first is unanswered.
     */
    private Runnable cancelTimerThread = new Runnable() {
        public void run() {
            if (sendCancelService) {
                return;
            }
            if (sendInitTravel) {
                return;
            }
            sendCancelService = true;
            RechazarViaje();
        }
    };
    /**
     * Counts from 0 to 1 in getTracking. Because it never resets, the status message appears only
     * on the first call.
     */
    public int updateStatus = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static flags outlive any single instance, so each new instance clears them. It
        // starts with no stored customer, no pending rejection and no armed timeout.
        LocationListenerService.driverTrackerCustomerResponseGlobal = null;
        LocationListenerService.driverTrackerCustomerResponseGlobalSend = false;
        isOkService = true;
        sendInitTravel = false;
        sendCancelService = false;
        initTimerCancel = false;
        globalsession = new Globalsession(getApplicationContext());
        active = true;
        ll("create");
        selectVehiclePresenter = new SelectVehiclePresenter(getApplicationContext(), this);
        Tacker = new TrackerPresenter(getApplicationContext(), this);
        messagesPresenter = new MessagesPresenter(getApplicationContext(), null);
        // An exception while building or initialising ApplicationPresenter is dropped, so that GPS
        // setup and tracking still start.
        try {
            mApplicationPresenter = new ApplicationPresenter(getApplicationContext());
            mApplicationPresenter.init();

        } catch (Exception e) {

        }
        Prefs.setDefaultContext(getApplicationContext());
        initialize_GPS();
        // The first loop pass runs 5000 ms after creation. startForeground uses notification id
        // 2342, and it must be called soon after startForegroundService on API 26 and later.
        customHandler.postDelayed(updateTimerThread, 5000);
        startForeground(2342, setupNotification("Tracking..."));
    }

    /**
     * Picks the best enabled provider for an empty Criteria and asks for updates every 2000 ms or
     * 10 m. If no provider is enabled, it registers on the network provider instead.
     */
    public void initialize_GPS() {

        try {
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            String bestProvider = locationManager.getBestProvider(criteria, true);

            if (bestProvider != null) {
                Location location = locationManager.getLastKnownLocation(bestProvider);
                // Registration comes first. The last known fix, if there is one, is then passed
                // through onLocationChanged, so the loop can send it at once instead of waiting
                // for a new fix.
                locationManager.requestLocationUpdates(bestProvider, 2000, 10, this);
                try {
                    if (location != null) {
                        onLocationChanged(location);
                    }
                } catch (Exception e) {
                }
            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10, this);
            }

        } catch (SecurityException e) {
            try {
                Intent enableGPS = new Intent("android.location.GPS_ENABLED_CHANGE");
                enableGPS.putExtra("enabled", true);
                sendBroadcast(enableGPS);
            } catch (Exception ee) {
            }

        }
    }

    /**
     * On success it resets the session to a free driver and returns to the main menu. On error it
     * only clears the in-flight flag; the request stays open on its screen.
     */
    public void RechazarViaje() {
        // The rejection goes out with the reason "Rechazado". One of the two callbacks runs when
        // TrackerPresenter answers.
        Tacker.RechazarViaje(new OnFinishTravel() {
            @Override
            public void onRouteResponse(DriverTracker driverTracker) {
                sendInitTravel = false;
                sendCancelService = false;
                initTimerCancel = false;
                globalsession.SetFullName("");
                globalsession.SetPriceTravel("");
                globalsession.SetStatusTracker("FREE");
                globalsession.SetStartTravel(true);
                globalsession.SetAcceptTravel(true);
                globalsession.SetStatusTravelkill("FREE");
                globalsession.SetVarRIDE_DETAILS("0");
                globalsession.SetDetectScreen(1);
                // Turns position sending and the screen gate back on for the next request.
                isTrackingData = true;
                sendTRaveel = true;
                Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
                // These flags clear the current task, so the menu replaces whichever screen was
                // showing the request.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onError(String error) {
                sendCancelService = false;
            }
        }
                , "Rechazado");
    }

    /**
     * Same name-matching scan over all running services as in BootReceiver.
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

    /**
     * Only hands the fix to TrackerPresenter. The answer comes back through an OnTrackerResponse
     * method, which reposts the loop.
     */
    public void sendNewLocation(Location location) {
        Tacker.setTrackerLocation(location);
    }

    @Override
    public void onLocationChanged(Location location) {
        ll("track");
        locationGPS_now = location;

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * The content intent targets BootReceiver through getBroadcast. On API 26+ the notification
     * comes from NotificationService with channel id "pi".
     */
    protected Notification setupNotification(String status) {
        Intent notificationIntent = new Intent(this, BootReceiver.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        // Below API 26 there are no channels, so the builder sets a high priority on the
        // notification itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder notification = NotificationService.getInstance(getBaseContext()).createBasicNotification("RideNow", "Enviando posiciones....", status, NotificationService.MAIN_CHANNEL_ID);
            notification.setOngoing(true);
            notification.setAutoCancel(false);
            notification.setSmallIcon(R.drawable.ic_yabu);
            notification.setContentIntent(pendingIntent);
            return notification.build();
        } else {
            Notification notification = new Notification.Builder(this)
                    .setContentTitle("Enviando posiciones....")
                    .setTicker("RideNow")
                    .setContentText(status)
                    .setSmallIcon(R.drawable.ic_yabu)
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(false)
                    .setOngoing(true).build();
            return notification;
        }
    }

    public static void ll(String eventExplanation) {
        Log.d(TAG, eventExplanation);
    }

    /**
     * isOkService is raised before the start request. Any failure to start is swallowed inside
     * startServiceFromIntent, so the caller gets no signal of it.
     */
    public static void startMainService(final Context context) {
        isOkService = true;
        startServiceFromIntent(context,
                new Intent(context.getApplicationContext(), LocationListenerService.class));
        ll("callStart");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ll("destroy");
        isOkService = false;
        active = false;
        customHandler.removeCallbacks(updateTimerThread);
        customCancelTravelHandler.removeCallbacks(cancelTimerThread);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            stopSelf();
        }
        // The alarm fires about 1 ms later. BootReceiver then restarts the service only if the
        // session is still logged in.
        scheduleAlarm(this);
    }

    /**
     * ELAPSED_REALTIME_WAKEUP wakes the device when the alarm fires. From API 23 on,
     * setAndAllowWhileIdle lets it fire in Doze as well.
     */
    private static void scheduleAlarm(Context context) {
        ll("intenta revivir");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = setupIntentAlarm(context);

        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1L, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1L, pendingIntent);
        }
    }

    /**
     * Request code 1 keeps this PendingIntent separate from the notification's, which uses 0, even
     * though both point at BootReceiver.
     */
    private static PendingIntent setupIntentAlarm(Context context) {
        Intent restartIntent = new Intent(context, BootReceiver.class);
        restartIntent.putExtra("ACTION_CODE", 630);
        return PendingIntent.getBroadcast(context, 1, restartIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * API 26 and later use startForegroundService. Any exception raised by the start call is
     * caught and ignored.
     */
    private static void startServiceFromIntent(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Reschedules the loop while the service is alive. The status message is shown only once per
     * instance, because updateStatus goes from 0 to 1 and then stays at 1.
     */
    public void getTracking() {
        // Removing any pending copy first means several callbacks in a row still leave a single
        // loop.
        customHandler.removeCallbacks(updateTimerThread);
        if (active) {
            customHandler.postDelayed(updateTimerThread, 5000);
        }
        if (updateStatus < 1) {
            updateStatus++;
            if (selectVehiclePresenter.getGlobalsession().GetStatusTracker().equals("OFFLINE")) {
                if (updateStatus == 0) {
                    if (messagesPresenter != null) {
                        messagesPresenter.setOffline(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }, false);
                    }
                }
            } else {

                if (messagesPresenter != null) {
                    messagesPresenter.setFree(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }, false);
                }
            }
        }
    }

    @Override
    public void onTrackerResponse(DriverTrackerResponse response, boolean change) {
        getTracking();
    }

    @Override
    public void onError(String error) {
        getTracking();
    }

    /**
     * Stores the incoming ride request in the session, opens its screen and arms its timeout.
     */
    @Override
    public void onTrackerResponseClientRequest(DriverTrackerResponse response, boolean change) {
        // An exception while copying the fields is dropped, so the screen still opens with
        // whatever the session already held.
        try {
            selectVehiclePresenter.getGlobalsession().SetStatusTracker("DRIVER_GET_NOTIFIED");
            // Payment code "E" maps to Efectivo, "S" to Saldo, and any other code (or none) to Tarjeta.
            selectVehiclePresenter.getGlobalsession().SetPayment("E".equals(response.payment) ? "Efectivo" : "S".equals(response.payment) ? "Saldo" : "Tarjeta");
            selectVehiclePresenter.getGlobalsession().SetFullName(response.fullname);
            selectVehiclePresenter.getGlobalsession().SetPriceTravel(response.offer_fee);
            selectVehiclePresenter.getGlobalsession().SetInitialLat(response.initial_lat + "");
            selectVehiclePresenter.getGlobalsession().SetInitialLong(response.initial_long + "");
            selectVehiclePresenter.getGlobalsession().SetFinalLat(response.destination_lat + "");
            selectVehiclePresenter.getGlobalsession().SetFianlLong(response.destination_long + "");
            selectVehiclePresenter.getGlobalsession().SetPhoneRide(response.telephone + "");
            selectVehiclePresenter.getGlobalsession().SetAcceptTravel(true);
            selectVehiclePresenter.getGlobalsession().SetAdressFinal(response.client_destination + "");
            selectVehiclePresenter.getGlobalsession().SetAdressInitial(response.client_current_location + "");
            // The request's time_out is stored under IdRequestRideInt and read back below as
            // seconds.
            selectVehiclePresenter.getGlobalsession().SetIdRequestRideInt(response.time_out + "");
        } catch (Exception e) {
        }
        if (active) {
            ll("intenta abrir viaje 8");
            Intent yourIntent = new Intent(this.getApplication(), NewServiceActivity.class);
            yourIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(yourIntent);
            // Only one cancel timer is armed per request. initTimerCancel is reset once the request
            // is over: accepted, rejected, or a FREE or CANCELED answer.
            if (!initTimerCancel) {
                initTimerCancel = true;
                // Example: a time_out of 30 gives 30 * 1000 = 30000 ms before cancelTimerThread
                // runs.
                int timeOut = Integer.parseInt(globalsession.GetIdRequestRideInt()) * 1000;
                customCancelTravelHandler.postDelayed(cancelTimerThread, timeOut);

            }
        } else {
            ll("no abrir viaje 8");
        }
        // The loop is reposted after the screen and timeout are set up, so tracking goes on while
        // the request is shown.
        getTracking();
    }

    @Override
    public void onTrackerResponseClientCancel(DriverTrackerResponse response, boolean change) {
        customCancelTravelHandler.removeCallbacks(cancelTimerThread); // a cancelled request has nothing left to reject
        initTimerCancel = false;
        // The driver is marked free so that the next poll reports no active request.
        selectVehiclePresenter.getGlobalsession().SetStatusTracker("FREE");
        messagesPresenter.setFree(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }, false);
        getTracking();
    }

    @Override
    public void onTrackerResponseInProcess(DriverTrackerResponse response, boolean change) {
        getTracking();
        selectVehiclePresenter.getGlobalsession().SetStatusTravelkill("RIDE_PROCESS");
        selectVehiclePresenter.getGlobalsession().SetStatusTracker("IN_PROCESS");
        if (sendTRaveel) {
            sendTRaveel = false;
            ll("intenta abrir viaje 2");
            Intent yourIntent = new Intent(this.getApplication(), MainTravelActivity.class);
            yourIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(yourIntent);
        } else {
            ll("no se abrio viaje 2");
        }
    }

    @Override
    public void onTrackerResponseRideProcess(DriverTrackerResponse response, boolean change) {
        getTracking();
        selectVehiclePresenter.getGlobalsession().SetStatusTravelkill("RIDE_PROCESS");
        selectVehiclePresenter.getGlobalsession().SetStatusTracker("RIDE_PROCESS");
        if (sendTRaveel) {
            sendTRaveel = false;
            ll("intenta abrir viaje 1");
            Intent yourIntent = new Intent(this.getApplication(), MainTravelActivity.class);
            yourIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(yourIntent);
        } else {
            ll("no se abrio viaje 1");
        }
    }

    @Override
    public void onTrackerResponseFree(DriverTrackerResponse response, boolean change) {
        customCancelTravelHandler.removeCallbacks(cancelTimerThread); // a request the driver answered has no time-out left
        initTimerCancel = false;
        selectVehiclePresenter.getGlobalsession().SetStatusTravelkill("FREE");
        selectVehiclePresenter.getGlobalsession().SetStatusTracker("FREE");
        getTracking();
    }

    @Override
    public void onTrackerResponseFreeCustomerNow(DriverTrackerResponse response, boolean change) {
        customCancelTravelHandler.removeCallbacks(cancelTimerThread); // nor one answered before customers came
        initTimerCancel = false;
        selectVehiclePresenter.getGlobalsession().SetStatusTravelkill("FREE");
        selectVehiclePresenter.getGlobalsession().SetStatusTracker("FREE");
        if (sendTRaveel) {
            sendTRaveel = false;
            // Assigned even when the list is null, so a response without customers clears the
            // stored list.
            DriverTrackerCustomerResponseCustomers = response.customers;
            if (response.customers != null) {
                if (response.customers.size() > 0) {
                    if (driverTrackerCustomerResponseGlobal == null) {
                        driverTrackerCustomerResponseGlobal = response.customers.get(0);
                        driverTrackerCustomerResponseGlobalSend = true;
                    } else {
                        if (!driverTrackerCustomerResponseGlobal
                                .id_request_ride.equals(response.customers.get(0).id_request_ride)) {
                            driverTrackerCustomerResponseGlobal = response
                                    .customers.get(0);
                            driverTrackerCustomerResponseGlobalSend = true;

                        }
                    }
                }
            }
            Intent intent = new Intent(this.getApplication(), ListTravelInitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        getTracking();
    }


    @Override
    public void onCloseSession() {
        closeSessionDriver();
    }

    /**
     * Takes the first vehicle whose ocupado equals R.string.status_one and stores its plate and
     * model in upper case, joined by "/ ". Example: plate abc12 and model sedan give "ABC12/
     * SEDAN".
     */
    @Override
    public void onSuccesGetFreeVehicle(Vehiculos vehiculos) {
        if (vehiculos.vechiculos != null) {
            if (vehiculos.vechiculos.size() > 0) {
                for (VehiculosPermi item : vehiculos.vechiculos) {
                    if (item.ocupado.equals(getString(R.string.status_one))) {
                        selectVehiclePresenter.getGlobalsession().SetNameVehicle(item.placa.toString().toUpperCase() + "/ " + item.modelo.toString().toUpperCase());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onErrorGetFreeVehicle(String s) {

    }

    @Override
    public void onNoCustomer() {

    }

    @Override
    public void onSuccesSelectVehicle(String s) {

    }

    @Override
    public void onErrorSelectVehicle(String s) {

    }

    @Override
    public void onSuccesSelectVehicle() {

    }

    /**
     * Clears the stored session and asks for the splash screen, then ends the app's process, so
     * nothing in this service runs after it.
     */
    private void closeSessionDriver() {
        selectVehiclePresenter.getGlobalsession().CloseSession();
        final Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * OnFinishTravel that reposts the tracking loop on either outcome. It keeps a reference to the
     * service it was built with.
     */
    static class ResumeTrackingCallback implements OnFinishTravel {

        final LocationListenerService service;

        ResumeTrackingCallback(LocationListenerService service) {
            this.service = service;
        }

        @Override
        public void onRouteResponse(DriverTracker tracker) {
            this.service.getTracking();
        }

        @Override
        public void onError(String error) {
            this.service.getTracking();
        }
    }
}
