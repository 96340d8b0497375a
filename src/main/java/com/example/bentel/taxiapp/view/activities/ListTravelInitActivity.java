/*
 * Shows the driver a list of pending ride requests and, while it is in front, takes periodic
 * location reporting over from LocationListenerService. onCreate binds the views, builds the
 * presenters, starts GPS updates and arms a 5-second tick. Each tick sends the latest fix through
 * TrackerPresenter, and most tracker callbacks come back to getTracking to arm the next tick.
 * onTrackerResponseFreeCustomerNow refreshes the list and restarts the screen when a new request
 * arrives. State is shared through static fields of LocationListenerService and the static
 * isTrackingData and instances fields here. Picking a request plays an alert and opens
 * TravelIntenAcceptListActivity with that request as JSON.
 */
package com.example.bentel.taxiapp.view.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.background.task.LocationListenerService;
import com.example.bentel.taxiapp.model.DriverTrackerCustomerResponse;
import com.example.bentel.taxiapp.model.DriverTrackerResponse;
import com.example.bentel.taxiapp.model.Vehiculos;
import com.example.bentel.taxiapp.presenter.callback.OnTrackerResponse;
import com.example.bentel.taxiapp.presenter.callback.SelectVehicleCallback;
import com.example.bentel.taxiapp.presenter.implementations.MessagesPresenter;
import com.example.bentel.taxiapp.presenter.implementations.SelectVehiclePresenter;
import com.example.bentel.taxiapp.presenter.implementations.TrackerPresenter;
import com.example.bentel.taxiapp.view.adapters.SelectTravelListAdapter;
import com.google.gson.Gson;
import com.suke.widget.SwitchButton;

import java.io.IOException;

public class ListTravelInitActivity extends AppCompatActivity implements LocationListener, OnTrackerResponse, SelectVehicleCallback {


    /**
     * Built with this activity as its listener, so the results of each setTrackerLocation call
     * arrive in the onTrackerResponse methods below.
     */
    TrackerPresenter Tacker;
    @BindView(R.id.act_content_data)
    RecyclerView contentRecyclerView;

    @BindView(R.id.fr_status_home)
    SwitchButton statusHomeSwitchButton;
    Globalsession globalsession;
    MessagesPresenter messagesPresenter;
    SelectTravelListAdapter selectTravelListAdapter;
    /**
     * Latest fix from onLocationChanged; it stays null until the first fix, and a tick only sends
     * a location once it is set.
     */
    Location locationGPS_now = null;
    /**
     * Runs updateTimerThread on the main thread; each later arm removes the queued tick first, so
     * ticks do not pile up.
     */
    private Handler customHandler = new Handler();
    private Handler customCancelTravelHandler = new Handler();

    /**
     * Static, so the latest call to initialize_GPS from any instance replaces it; onDestroy
     * removes this instance's listener through it.
     */
    protected static LocationManager locationManager;
    /**
     * Passed to messagesPresenter.setOffline once the driver confirms going offline; when clicked
     * it opens MainMenuActivity.
     */
    public View.OnClickListener onStatusChange = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ListTravelInitActivity.this, MainMenuActivity.class);
            // NEW_TASK with CLEAR_TASK finishes every activity in the task, so this screen does
            // not stay behind the menu.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    };
    private SelectVehiclePresenter selectVehiclePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_travel_init);
        ButterKnife.bind(this);
        instances++;
        setTitle("viajes");
        globalsession = new Globalsession(getApplicationContext());
        Tacker = new TrackerPresenter(getApplicationContext(), this);
        messagesPresenter = new MessagesPresenter(getApplicationContext(),null);
        selectVehiclePresenter = new SelectVehiclePresenter(getApplicationContext(), ListTravelInitActivity.this);
        // Runs before the adapter exists, so a last known fix is stored in locationGPS_now here,
        // and the adapter built below receives it.
        initialize_GPS();
        // First tick after 5 s; later ticks are armed by getTracking, or by the tick itself while
        // no fix exists yet.
        customHandler.postDelayed(updateTimerThread, 5000);
        Utils.setRecyclerViewInstance(this, contentRecyclerView);
        contentRecyclerView.setAdapter(
                selectTravelListAdapter = new SelectTravelListAdapter(this,
                        LocationListenerService.DriverTrackerCustomerResponseCustomers, onClickListener, locationGPS_now));


        // Set by onTrackerResponseFreeCustomerNow just before it restarts this screen for a new
        // request; the flag is cleared so a later recreation does not repeat the alert and the
        // accept screen.
        if (LocationListenerService.driverTrackerCustomerResponseGlobalSend) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            AssetFileDescriptor sound = ListTravelInitActivity.this.getResources().openRawResourceFd(R.raw.taxi_go);
            try {
                player.setLooping(false);
                player.setDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength());
                player.setVolume(90, 90);
                player.prepare();
                player.start();
            } catch (IOException e) {
            }
            LocationListenerService.driverTrackerCustomerResponseGlobalSend = false;
            Intent intent = new Intent(ListTravelInitActivity.this, TravelIntenAcceptListActivity.class);
            intent.putExtra("DriverTrackerCustomerResponse", new Gson().toJson(LocationListenerService.driverTrackerCustomerResponseGlobal));
            startActivity(intent);
        }
        // Set before the listener is attached, so this start-up change triggers no confirmation.
        statusHomeSwitchButton.setChecked(true);
        statusHomeSwitchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Only switching off asks for confirmation; cancelling turns the switch back on,
                // which calls this listener again with isChecked true and does nothing.
                if (!isChecked) {

                    Alerts.confirmCancel(ListTravelInitActivity.this, "¿Deseas cambiar tu disponibilidad?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            messagesPresenter.setOffline(onStatusChange, true);
                            // Stores OFFLINE in the session, where getTracking reads it.
                            globalsession.SetStatusTracker("OFFLINE");
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            statusHomeSwitchButton.setChecked(true);
                        }
                    });
                }
            }
        });
    }


    /**
     * Raised by the first call to getTracking; this class never resets it, so later calls only
     * re-arm the tick.
     */
    public int updateStatus = 0;
    /**
     * Re-arms the 5 s tick, then, on its first call only, reports the driver as free through
     * messagesPresenter when the stored tracker status is not OFFLINE.
     */
    public void getTracking() {
        customHandler.removeCallbacks(updateTimerThread);
        customHandler.postDelayed(updateTimerThread, 5000);
        if (updateStatus < 1) {
            updateStatus = updateStatus + 1;
            if (selectVehiclePresenter.getGlobalsession().GetStatusTracker().equals("OFFLINE")) {
                if (updateStatus == 0) {
                    if (messagesPresenter != null) {
                        messagesPresenter.setOffline(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                            }
                        }, false);
                    }
                }
            } else {
                if (messagesPresenter != null) {
                    messagesPresenter.setFree(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, false);
                }
            }
        }
    }
    /**
     * Static, so it is shared across instances; onDestroy of the last instance clears it and
     * onResume sets it again.
     */
    public static boolean isTrackingData = true;
    /**
     * Instances created and not yet destroyed; a restart creates the new one before the old one is
     * destroyed.
     */
    private static int instances = 0;
    /**
     * While tracking is on, a tick sends the current fix, and the tracker callbacks that call
     * getTracking schedule the next tick; with no fix yet it simply waits another 5 s. When
     * tracking is off, getTracking re-arms the tick without sending.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            if (isTrackingData) {
                if (locationGPS_now != null) {
                    sendNewLocation(
                            locationGPS_now);
                } else {
                    customHandler.removeCallbacks(updateTimerThread);
                    customHandler.postDelayed(updateTimerThread, 5000);
                }
            } else {
                getTracking();
            }
        }
    };

    public void sendNewLocation(Location location) {
        Tacker.setTrackerLocation(location);
    }




    /**
     * Picks the best enabled provider and asks for updates every 2 s or 10 m. A last known fix is
     * fed through onLocationChanged at once, so the first tick can send without waiting for a new
     * reading.
     */
    public void initialize_GPS() {
        try {
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();

            String provider = locationManager.getBestProvider(criteria, true);
            // getBestProvider with only enabled providers returns null when none is on; network
            // updates are then requested directly.
            if (provider == null) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 2000, 10,
                        this);
            } else {
                Location location = locationManager.getLastKnownLocation(provider);
                locationManager.requestLocationUpdates(provider, 2000, 10, this);
                // A failure inside onLocationChanged is caught here, so location updates stay
                // registered.
                if (location != null) {
                    try {
                        onLocationChanged(location);
                    } catch (Exception e) {

                    }
                }
            }
        } catch (SecurityException e) {
            // Without location permission, ask the system to switch the GPS on
            try {
                Intent rt = new Intent("android.location.GPS_ENABLED_CHANGE");
                rt.putExtra("enabled", true);
                sendBroadcast(rt);
            } catch (Exception e2) {

            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the queued tick would keep sending locations for a destroyed screen.
        customHandler.removeCallbacks(updateTimerThread);
        locationManager.removeUpdates(this);

        // Returns location tracking to the service once the last of these screens is gone; a
        // newer one, restarted on a new request, keeps it.
        if (--instances == 0) {
            LocationListenerService.isTrackingData = true;
            isTrackingData = false;
        }
    }

    /**
     * Takes tracking back from the service each time the screen comes to the front. Because
     * isTrackingData is static, this also turns it back on after onTrackerResponseInProcess or an
     * onDestroy has cleared it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocationListenerService.isTrackingData = false;
        customHandler.removeCallbacks(updateTimerThread);
        isTrackingData = true;
        customHandler.postDelayed(updateTimerThread, 5000);

    }

    /**
     * Stores each fix for the tick and shares it with TravelIntenAcceptListActivity through that
     * class's static field.
     */
    @Override
    public void onLocationChanged(Location location) {
        LocationListenerService.ll("track");
        locationGPS_now = location;
        TravelIntenAcceptListActivity.locationGPS_now = locationGPS_now;

        // The list is rebuilt only while its adapter was made without a fix, so later fixes leave
        // the list as it is.
        if(selectTravelListAdapter.locationGPS_now==null) {
            contentRecyclerView.setAdapter(
                    selectTravelListAdapter = new SelectTravelListAdapter(this,
                            LocationListenerService.DriverTrackerCustomerResponseCustomers, onClickListener, locationGPS_now));

        }
    }

    /**
     * Arms the next tick after each tracker response, as the other callbacks that call getTracking
     * do.
     */
    @Override
    public void onTrackerResponse(DriverTrackerResponse response, boolean update) {
        getTracking();
    }

    @Override
    public void onTrackerResponseClientRequest(DriverTrackerResponse response, boolean update) {
        getTracking();
    }

    @Override
    public void onTrackerResponseClientCancel(DriverTrackerResponse response, boolean update) {
        getTracking();
    }

    /**
     * Unlike the other tracker callbacks, this one does not call getTracking, so it arms no next
     * tick.
     */
    @Override
    public void onTrackerResponseFree(DriverTrackerResponse response, boolean update) {

    }

    @Override
    public void onTrackerResponseRideProcess(DriverTrackerResponse response, boolean update) {
        getTracking();
    }
    private MediaPlayer player;
    /**
     * A ride is in progress: the session records RIDE_PROCESS and IN_PROCESS, this screen's
     * tracking and the service's send flag go off, and MainTravelActivity replaces the whole task.
     */
    @Override
    public void onTrackerResponseInProcess(DriverTrackerResponse response, boolean update) {
        selectVehiclePresenter.getGlobalsession().SetStatusTravelkill("RIDE_PROCESS");
        selectVehiclePresenter.getGlobalsession().SetStatusTracker("IN_PROCESS");
        isTrackingData = false;
        LocationListenerService.sendTRaveel = false;
        Intent intent = new Intent(getApplication(), MainTravelActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * With customers, the list is shown, the session is marked FREE and the tick re-armed. The
     * screen restarts only when no request is stored or the first customer's id_request_ride
     * differs. Example: stored id A, new first id B, restart; first id still A, only the list
     * refreshes. A null or empty list sends the driver to MainMenuActivity.
     */
    @Override
    public void onTrackerResponseFreeCustomerNow(DriverTrackerResponse response, boolean update) {


        if(response.customers != null && response.customers.size()!=0){
            contentRecyclerView.setAdapter(
                    selectTravelListAdapter = new SelectTravelListAdapter(this,
                            response.customers, onClickListener, locationGPS_now));
            selectVehiclePresenter.getGlobalsession().SetStatusTravelkill("FREE");
            selectVehiclePresenter.getGlobalsession().SetStatusTracker("FREE");
            getTracking();

            if (LocationListenerService.driverTrackerCustomerResponseGlobal == null) {
                LocationListenerService.DriverTrackerCustomerResponseCustomers = response.customers;
                LocationListenerService.driverTrackerCustomerResponseGlobal = response.customers.get(0);
                LocationListenerService.driverTrackerCustomerResponseGlobalSend = true;
                // The restart creates the new instance before the old one's onDestroy, so
                // instances stays above zero and the service does not take tracking back.
                Intent intent = new Intent(getApplication(), ListTravelInitActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else if (!LocationListenerService.driverTrackerCustomerResponseGlobal.id_request_ride.equals(response.customers.get(0).id_request_ride)) {

                LocationListenerService.DriverTrackerCustomerResponseCustomers = response.customers;
                LocationListenerService.driverTrackerCustomerResponseGlobal = response.customers.get(0);
                LocationListenerService.driverTrackerCustomerResponseGlobalSend = true;
                Intent intent = new Intent(getApplication(), ListTravelInitActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }else {
            Intent intent = new Intent(this, MainMenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

    }

    /**
     * No pending requests remain, so the task is replaced by the main menu.
     */
    @Override
    public void onNoCustomer() {
        Intent intent = new Intent(this, MainMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onErrorGetFreeVehicle(String message) {

    }

    @Override
    public void onSuccesGetFreeVehicle(Vehiculos vehicle) {

    }

    @Override
    public void onSuccesSelectVehicle(String message) {

    }

    @Override
    public void onErrorSelectVehicle(String message) {

    }

    @Override
    public void onSuccesSelectVehicle() {

    }
    /**
     * A failed tracker call still re-arms the tick, so reporting carries on.
     */
    @Override
    public void onError(String error) {
        getTracking();
    }
    @Override
    public void onCloseSession() {
    }
    /**
     * Given to every adapter built here. It reads the adapter's current selection and, when there
     * is one, plays the alert and opens TravelIntenAcceptListActivity with the selection as JSON
     * under the key DriverTrackerCustomerResponse.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            DriverTrackerCustomerResponse surveysModelListSelect = selectTravelListAdapter.getSurveysModelListSelect();
            // Null when nothing is selected; the click then does nothing.
            if (surveysModelListSelect != null) {


                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_ALARM);
                AssetFileDescriptor sound = ListTravelInitActivity.this.getResources().openRawResourceFd(R.raw.taxi_go);
                try {
                    player.setLooping(false);
                    player.setDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength());
                    player.setVolume(90, 90);
                    player.prepare();
                    player.start();
                } catch (IOException e) {
                }

                Intent intent = new Intent(ListTravelInitActivity.this, TravelIntenAcceptListActivity.class);
                intent.putExtra("DriverTrackerCustomerResponse", new Gson().toJson(surveysModelListSelect));
                startActivity(intent);
            }
        }
    };

}
