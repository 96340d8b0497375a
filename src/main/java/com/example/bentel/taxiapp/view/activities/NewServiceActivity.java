/*
 * Shows an incoming ride request to the driver with a countdown, and lets the driver accept or
 * reject it through TrackerPresenter. onCreate plays an alert, starts the countdown (its length
 * comes from the session) and connects Google Play services. Once connected, the activity reads a
 * position, starts a Kalman-filtered GPS feed and fills in the distance and time to the pickup.
 * The accept, reject, timeout and tracker callbacks share the static flags of
 * LocationListenerService and the session status values. Their successful outcomes open the
 * travel, list or main menu screen with a cleared task, and they do so only while active is true.
 */
package com.example.bentel.taxiapp.view.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.background.library.gps.KalmanLocationManager;
import com.example.bentel.taxiapp.background.task.LocationListenerService;
import com.example.bentel.taxiapp.model.DriverTracker;
import com.example.bentel.taxiapp.model.DriverTrackerResponse;
import com.example.bentel.taxiapp.presenter.callback.OnFinishTravel;
import com.example.bentel.taxiapp.presenter.callback.OnTrackerAcceptRide;
import com.example.bentel.taxiapp.presenter.callback.OnTrackerResponse;
import com.example.bentel.taxiapp.presenter.callback.SosCallback;
import com.example.bentel.taxiapp.presenter.implementations.SosPresenter;
import com.example.bentel.taxiapp.presenter.implementations.TrackerPresenter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;

import java.io.IOException;

/**
 * Acts as its own tracker, Google API connection, fused location and SOS callback receiver, so all
 * of these callbacks read and write the same fields below.
 */
public class NewServiceActivity extends AppCompatActivity implements OnTrackerResponse, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,SosCallback {

    /**
     * Set once navigation to the travel screen has started, so repeated in-process or ride-process
     * callbacks open that screen only once.
     */
    public boolean mainTravelOpened;
/**
 * True from onCreate until onDestroy. Every callback that starts an activity checks it first, so
 * an answer that arrives after the screen is gone still changes session state but opens nothing.
 */
public boolean active;

    /**
     * Countdown for answering the request. It is cancelled while an accept or reject call is
     * pending and restarted from its full length when that call fails.
     */
    CountDownTimer customTimer;
    private final int PERMISSION_LOCATION_REQUEST_CODE = 45;
    Location locationGPS_now=null;

    private Handler customHandler = new Handler();

    /**
     * Set when the countdown reaches zero. From then on accept_travel sends a rejection instead of
     * an acceptance.
     */
    public boolean rechazandoViaje;

    /**
     * One non-cancelable spinner shared by accepting and rejecting. Callers change its title and
     * message before showing it.
     */
    ProgressDialog progressDialog = null;

    TextView titleServiceTextView, timeServiceTextView, nameUserTravelTextView, addressTravelTextView, timeTravelTextView, distanceTravelTextView, typePaymentTravelTextView;

    ImageView typePaymentTravelImageView;
    Globalsession globalsession;

    /**
     * Issues the accept, reject and location calls. It is built in onCreate with this activity
     * passed for both arguments.
     */
    TrackerPresenter Tacker;

    /**
     * The alert for the new request is started in onCreate. The cancel sound is prepared up front
     * and played when the client cancels. Both use the alarm stream.
     */
    private MediaPlayer player,playerCancel;

    float volume = 90.0f;


    /**
     * Set once this driver's rejection succeeds. The client-cancel and free callbacks then skip
     * their own navigation, so the rejection path alone moves the screen on.
     */
    public boolean canelTravel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_service);

        ButterKnife.bind(this);

        rechazandoViaje = false;

        mainTravelOpened = false;

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.hide();
        }

        this.active = true;


        // Turns off location sends from this screen. While this stays false, sendNewLocation only
        // reschedules polling. It is set back to true after an accept, a reject or onDestroy.
        LocationListenerService.isTrackingData = false;

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_ALARM);



        // The raw resource is read through its file descriptor with start offset and length, which
        // MediaPlayer needs for a resource stored inside the package.
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.taxi_go);
        try {
            player.setLooping(false);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setVolume(volume, volume);

            player.prepare();

        } catch (IOException e) {
        }




        player.start();




        // Prepared now but not started, so onTrackerResponseClientCancel can play it without
        // delay.
        playerCancel = new MediaPlayer();
        playerCancel.setAudioStreamType(AudioManager.STREAM_ALARM);

        AssetFileDescriptor afdCancel = getResources().openRawResourceFd(R.raw.cancel_travel);
        try {
            playerCancel.setLooping(false);
            playerCancel.setDataSource(afdCancel.getFileDescriptor(), afdCancel.getStartOffset(), afdCancel.getLength());
            playerCancel.setVolume(volume, volume);

            playerCancel.prepare();

        } catch (IOException e) {
        }



        Tacker = new TrackerPresenter(this,this);

        setTitle("");

        globalsession = new Globalsession(this);

        // Stores 2 as the detected screen. The reject, free, client-cancel and close-session paths
        // store 1 again.
        globalsession.SetDetectScreen(2);

        setDialog();


        // Connecting is asynchronous. Location reading and the on-screen trip data start only in
        // onConnected.
        initGoogleClient();



        // Countdown length in seconds is stored in the session
        int times = Integer.parseInt(globalsession.GetIdRequestRideInt())*1000;



        // Example: a stored value of "30" gives 30000 ms with a tick every 1000 ms, and each tick
        // shows whole seconds left by integer division (12500 ms shows 12). A non-numeric stored
        // value makes parseInt throw in onCreate.
        customTimer = new CountDownTimer(times, 1000) {

            public void onTick(long millisUntilFinished) {
                timeServiceTextView.setText(String.valueOf(millisUntilFinished/1000));
            }

            public void onFinish() {
                // Time ran out: reject the ride automatically
                rechazandoViaje = true;
                timeServiceTextView.setText("0");


                // sendCancelService marks a rejection already in flight. Only when none is pending
                // does the timeout claim the flag and send one.
                if(LocationListenerService.sendCancelService){
                }else{
                    LocationListenerService.sendCancelService = true;

                    RechazarViaje();
                }



            }

        };

        customTimer.start();


        SosPresenter = new SosPresenter(NewServiceActivity.this, this);


    }



    /**
     * Builds the dialog once. Neither back nor an outside touch can dismiss it, so it stays up
     * until an accept or reject callback dismisses it.
     */
    public void setDialog() {
        progressDialog = new ProgressDialog( this);

        // set the maximum value

        progressDialog.setMax(100);

        progressDialog.setMessage("Rechazando. . .");

        progressDialog.setTitle("Rechazando viaje");

        // set the progress style
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // set the cancelable
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

    }




    /**
     * Registers this activity for connection callbacks and the fused location API, then connects.
     * Success arrives in onConnected.
     */
    private void initGoogleClient() {

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Fills the request card from session values. It is called from onConnected after setLocation
     * has had the chance to set locationGPS_now.
     */
    public void setDataonScreen(){

        titleServiceTextView.setText(globalsession.GetNameVehicle());


        nameUserTravelTextView.setText(globalsession.GetFullName());
        addressTravelTextView.setText(globalsession.GetAdressInitial());


        try{

            // Any exception in this block, such as no current fix yet (locationGPS_now null) or a
            // pickup coordinate that does not parse, shows "?" for both distance and time.
            Location locationICrib = new Location("");//provider name is unecessary
            locationICrib.setLatitude(locationGPS_now.getLatitude());
            locationICrib.setLongitude(locationGPS_now.getLongitude());



            Location newCampestris = new Location("");
            newCampestris.setLatitude(Double.parseDouble(globalsession.GetInitialLat()));
            newCampestris.setLongitude(Double.parseDouble(globalsession.GetInitialLong()));




            float distanceInMeters =  locationICrib.distanceTo(newCampestris);

            // Example: 5000 m gives 5 km and 2.9 * 5 = 14.5 min. Both values are shown rounded to
            // two decimals by Utils.redondearDecimales.
            float distanceInKm = distanceInMeters/1000f;

            // Estimated travel time: 2.9 minutes per km
            float myMinuteInTime = Float.parseFloat("2.9") * distanceInKm;

            timeTravelTextView.setText(Utils.redondearDecimales(Double.parseDouble(String.valueOf(myMinuteInTime)),2)+" min.");

            double distanceDouble =  Utils.redondearDecimales(Double.parseDouble(String.valueOf(distanceInKm)),2);




            distanceTravelTextView.setText(String.valueOf(distanceDouble)+" Km.");
        }catch (Exception e){
            distanceTravelTextView.setText("?");
            timeTravelTextView.setText("?");
        }




        typePaymentTravelTextView.setText(globalsession.GetPayment());

        // Exact, case-sensitive match on the payment text. Any other value shows the other
        // drawable.
        if(globalsession.GetPayment().equals("Efectivo")){
            typePaymentTravelImageView.setImageDrawable(getDrawable(R.drawable.ic_efectivo));
        }else{
            typePaymentTravelImageView.setImageDrawable(getDrawable(R.drawable.ic_tarjeta_credito_blue));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.active = false;

        // Restores the flag cleared in onCreate.
        LocationListenerService.isTrackingData = true;

        // What this screen started ends with it: the countdown, the position loops, the location
        // updates and the sounds (one still playing is released once it ends).
        customTimer.cancel();
        customHandler.removeCallbacks(updateTimerThread);
        customHandlerNoTracking.removeCallbacks(updateTimerThreadNoTracking);
        if(googleApiClient.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
        if(mKalmanLocationManager != null){
            mKalmanLocationManager.removeUpdates();
        }
        Utils.releaseWhenDone(player, playerCancel);
    }





    /**
     * Sends the rejection. The countdown is cancelled first so it cannot run out while this call
     * is pending.
     */
    public void RechazarViaje(){
        customTimer.cancel();
        Tacker.RechazarViaje(new OnFinishTravel() {
            @Override
            public void onRouteResponse(DriverTracker driverTracker) {

                // From here on, the client-cancel and free callbacks leave navigation to this
                // path.
                canelTravel = true;

                // Clearing both flags lets a later accept or reject send a new request.
                LocationListenerService.sendInitTravel = false;
                LocationListenerService.sendCancelService = false;




                if(progressDialog.isShowing()){
                    try{
                        progressDialog.dismiss();
                    }catch (IllegalArgumentException d){

                    }
                }




                // Clears the passenger name and ride details value and puts the tracker status
                // back to FREE.
                globalsession.SetFullName("");
                globalsession.SetStatusTracker("FREE");


                globalsession.SetStartTravel(true);
                globalsession.SetAcceptTravel(true);

                globalsession.SetStatusTravelkill("FREE");

                globalsession.SetVarRIDE_DETAILS("0");

                Alerts.showToastMessage(getApplication(),"El viaje fue rechazado");

                globalsession.SetDetectScreen(1);


                LocationListenerService.isTrackingData = true;

                if(active){

                    LocationListenerService.sendTRaveel = true;

                    Intent mainMenuActivity = new Intent(NewServiceActivity.this, MainMenuActivity.class);

                    mainMenuActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(mainMenuActivity);
                }

            }

            @Override
            public void onError(String ex) {
                LocationListenerService.sendInitTravel = false;
                LocationListenerService.sendCancelService = false;



                // Restarting the countdown from its full length gives the driver time to retry. If
                // it runs out again, it rejects again.
                customTimer.start();


                if(progressDialog.isShowing()){
                    try{
                        progressDialog.dismiss();
                    }catch (IllegalArgumentException d){

                    }
                }


                if(active){
                    Alerts.showToastMessage(getApplication(),"Intenta rechazar el viaje una vez más");
                }

            }
        },"Rechazado");
    }

    /**
     * Button path for rejecting. It shows the dialog, then rejects only when no rejection is
     * already pending, so repeated taps send one request.
     */
    public void cancel_travel() {
        progressDialog.setMessage("Rechazando. . .");
        progressDialog.setTitle("Rechazando viaje");
        progressDialog.show();


        if(LocationListenerService.sendCancelService){
        }else{
            LocationListenerService.sendCancelService = true;

            RechazarViaje();
        }
    }

    /**
     * Once the countdown has run out, accepting turns into a rejection. Otherwise the acceptance
     * is sent only when no rejection is pending.
     */
    public void accept_travel() {
        if(rechazandoViaje){
            if(LocationListenerService.sendCancelService){
            }else{
                RechazarViaje();
            }
        }else{

            if(LocationListenerService.sendCancelService){
            }else{
                // Marks an acceptance in flight. The error path below clears it again.
                LocationListenerService.sendInitTravel = true;
                progressDialog.setMessage("Aceptando. . .");
                progressDialog.setTitle("Aceptando viaje");
                try{
                    progressDialog.show();
                }catch (Exception d){

                }


                customTimer.cancel();



                // On success the tracker status becomes IN_PROCESS and the travel screen opens.
                // mainTravelOpened is set so that later in-process callbacks do not open that
                // screen again.
                Tacker.AceptarViaje(new OnTrackerAcceptRide() {
                    @Override
                    public void onTrackerResponse(DriverTrackerResponse driverTrackerResponse, boolean update) {
                        try{
                            customTimer.cancel();

                            progressDialog.dismiss();


                            LocationListenerService.initTimerCancel = false;


                            globalsession.SetStatusTravelkill("RIDE_PROCESS");
                            globalsession.SetStatusTracker("IN_PROCESS");

                            mainTravelOpened = true;

                            LocationListenerService.isTrackingData = true;

                            if(active) {
                                Intent i = new Intent(NewServiceActivity.this, MainTravelActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            }
                        }catch (NullPointerException s){
                            // A NullPointerException while switching screens leaves the session
                            // marked as accepted but not started.
                            globalsession.SetStartTravel(false);
                            globalsession.SetAcceptTravel(true);
                        }
                    }

                    @Override
                    public void onError(String ex) {

                        try{

                            LocationListenerService.sendInitTravel = false;
                            LocationListenerService.initTimerCancel = false;

                            // An empty server message is replaced by a generic retry text before
                            // it is shown as a toast.
                            if(ex.isEmpty()){
                                ex = "Error al aceptar viaje, intenta nuevamente";
                            }



                            Alerts.showToastMessage(getApplication(), ex);


                            progressDialog.dismiss();

                            globalsession.SetStartTravel(false);
                            globalsession.SetAcceptTravel(true);

                            // The countdown restarts from its full length, so the request can
                            // still be answered or will time out again.
                            customTimer.start();

                        }catch (IllegalArgumentException d) {
                        }

                    }
                });

            }



        }

    }


    // Back and home keys are ignored while a ride request is shown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

/**
 * Sends the latest fix, if any. It does not reschedule itself; the tracker callbacks do that
 * through getTracking. Without a fix, nothing is sent and nothing schedules the next run from
 * here.
 */
private Runnable updateTimerThread = new Runnable() {
    public void run() {
        if(locationGPS_now != null){
            sendNewLocation(locationGPS_now);
        }


    }
};

private Handler customHandlerTimerNoTracking = new Handler();

private Handler customHandlerNoTracking = new Handler();

/**
 * Calls getTracking, which re-arms the 5 s location send.
 */
private Runnable updateTimerThreadNoTracking = new Runnable() {
    public void run() {
        getTracking();
    }
};


    /**
     * Removing before posting keeps at most one pending send. Repeated calls push it to 5 s after
     * the latest call instead of stacking runs.
     */
    public void getTracking(){
        customHandler.removeCallbacks(updateTimerThread);
        customHandler.postDelayed(updateTimerThread, 5000 );
    }

    /**
     * Each tracker answer, success or error, schedules the next location send 5 s later, which
     * keeps the send loop going.
     */
    @Override
    public void onTrackerResponse(DriverTrackerResponse driverTrackerResponse, boolean update) {
        getTracking();
    }

    @Override
    public void onError(String ex) {
        getTracking();
    }

    @Override
    public void onTrackerResponseClientRequest(DriverTrackerResponse driverTrackerResponse, boolean update) {
        getTracking();
    }

    /**
     * The client cancelled the request. Unless this driver's rejection already succeeded, this
     * plays the cancel sound, frees the tracker status and returns to the main menu.
     */
    @Override
    public void onTrackerResponseClientCancel(DriverTrackerResponse driverTrackerResponse, boolean update) {
        if(canelTravel){
        }else{
            globalsession.SetDetectScreen(1);

            playerCancel.start();

            this.globalsession.SetStatusTracker("FREE");

            if(active){

                LocationListenerService.sendTRaveel = true;



                Intent mainMenuActivity = new Intent(NewServiceActivity.this, MainMenuActivity.class);

                mainMenuActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(mainMenuActivity);
            }
        }



    }

    /**
     * Records the in-process status and opens the travel screen at most once, guarded by
     * mainTravelOpened. Unlike onTrackerResponseRideProcess, it does not call finish.
     */
    @Override
    public void onTrackerResponseInProcess(DriverTrackerResponse driverTrackerResponse, boolean update) {
        globalsession.SetStatusTravelkill("RIDE_PROCESS");
        globalsession.SetStatusTracker("IN_PROCESS");

        if(mainTravelOpened) {
        }else {
            mainTravelOpened = true;

            if(active){
                Intent i = new Intent(NewServiceActivity.this, MainTravelActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }
    }

    /**
     * Same as the in-process case but with RIDE_PROCESS as the tracker status. It finishes this
     * activity even when the travel screen was already opened.
     */
    @Override
    public void onTrackerResponseRideProcess(DriverTrackerResponse driverTrackerResponse, boolean update) {
        globalsession.SetStatusTravelkill("RIDE_PROCESS");
        globalsession.SetStatusTracker("RIDE_PROCESS");

        if(mainTravelOpened) {
        }else {
            mainTravelOpened = true;
            if(active){
                Intent i = new Intent(NewServiceActivity.this, MainTravelActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }


        finish();
    }

    /**
     * Unless a successful rejection already handled it, frees the tracker status and returns to
     * the main menu.
     */
    @Override
    public void onTrackerResponseFree(DriverTrackerResponse driverTrackerResponse, boolean update) {
        if(canelTravel){
        }else{
            this.globalsession.SetStatusTracker("FREE");
            globalsession.SetDetectScreen(1);
            if(active){
                Intent mainMenuActivity = new Intent(NewServiceActivity.this, MainMenuActivity.class);

                mainMenuActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(mainMenuActivity);

            }

        }

    }

    /**
     * Like onTrackerResponseFree, but it opens ListTravelInitActivity instead of the main menu.
     */
    @Override
    public void onTrackerResponseFreeCustomerNow(DriverTrackerResponse driverTrackerResponse, boolean update) {
        if(canelTravel){
        }else {
            this.globalsession.SetStatusTracker("FREE");
            globalsession.SetDetectScreen(1);
            if (active) {
                Intent mainMenuActivity = new Intent(NewServiceActivity.this, ListTravelInitActivity.class);

                mainMenuActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(mainMenuActivity);
            }
        }
    }

    @Override
    public void onNoCustomer() {

    }

    /**
     * Frees the tracker status and returns to the main menu. Unlike the free callbacks, this also
     * runs after a successful rejection.
     */
    @Override
    public void onCloseSession() {
        this.globalsession.SetStatusTracker("FREE");
        globalsession.SetDetectScreen(1);

        if(active){
            Intent mainMenuActivity = new Intent(NewServiceActivity.this, MainMenuActivity.class);

            mainMenuActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(mainMenuActivity);

        }
    }
    private GoogleApiClient googleApiClient;




    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Order matters: setLocation may store the last known fix that setDataonScreen then uses for
     * distance and time.
     */
    @Override
    public void onConnected(Bundle bundle) {
        setLocation(null);

        initTrakingMap();

        setDataonScreen();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }




    /**
     * onConnected calls this with null for the view.
     */
    public void setLocation(View view) {

        // Updates come every 10 s, at most one every 5 s, with high accuracy. This request is used
        // only when no last known location exists.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Permission is requested only when neither fine nor coarse location is granted. In that
        // case no fix is read now, and the 5 s retry below is scheduled.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_REQUEST_CODE);
        } else {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // Without a cached fix, fused updates are requested for this activity if the client is
            // connected. Otherwise the client reconnects, which on success calls onConnected and
            // this method again.
            if (lastLocation == null) {
                if(googleApiClient.isConnected()){
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                }else{
                    googleApiClient.connect();
                }

            } else {
                locationGPS_now = lastLocation;
            }
        }

        if(locationGPS_now != null) {
            sendNewLocation(locationGPS_now);
        }else{
            customHandler.removeCallbacks(updateTimerThread);
            customHandler.postDelayed(updateTimerThread, 5000 );
        }
    }

    /**
     * While tracking is off, the fix is not sent. Both handlers instead post for 5 s later, so the
     * check repeats until isTrackingData turns true.
     */
    public void sendNewLocation(Location loc){

        if(LocationListenerService.isTrackingData){
            Tacker.setTrackerLocation(loc);
        }else{
            customHandlerNoTracking.removeCallbacks(updateTimerThreadNoTracking);
            customHandlerNoTracking.postDelayed(updateTimerThreadNoTracking, 5000 );
            this.getTracking();
        }
    }




    @Override
    public void onLocationChanged(Location location) {

    }


    /**
     * Passed to KalmanLocationManager.requestLocationUpdates as the filter, GPS and network times,
     * with values 200, 1000 and 5000.
     */
    private static final long FILTER_TIME = 200;
    private static final long NET_TIME = 5 * 1000;
    private static final long GPS_TIME = 1 * 1000;

    private KalmanLocationManager mKalmanLocationManager;

    /**
     * Map listener handed in by mLocationSource.activate and cleared by deactivate. Filtered fixes
     * go to it only while it is set.
     */
    private LocationSource.OnLocationChangedListener mOnLocationChangedListener;

    /**
     * Starts the GPS-based filtered feed. Its fixes arrive in mLocationListener and refresh
     * locationGPS_now, which the 5 s send loop reads.
     */
    public void initTrakingMap(){
        mKalmanLocationManager = new KalmanLocationManager(this);

        mKalmanLocationManager.requestLocationUpdates(KalmanLocationManager.UseProvider.GPS, FILTER_TIME, GPS_TIME, NET_TIME, mLocationListener, true);
    }

    private LocationSource mLocationSource = new LocationSource(){
        @Override
        public void activate(OnLocationChangedListener listener) {
            mOnLocationChangedListener = listener;
        }

        @Override
        public void deactivate() {
            mOnLocationChangedListener = null;
        }
    };

    private android.location.LocationListener mLocationListener = new android.location.LocationListener(){

        @Override
        public void onLocationChanged(Location location) {
            // Only filtered fixes (provider "kalman") are kept; they also go to a map listener
            // while one is active.
            if(location.getProvider().equals("kalman")){
                if(mOnLocationChangedListener!=null){
                    mOnLocationChangedListener.onLocationChanged(location);
                }
                if(location != null) {
                    locationGPS_now = location;
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };



    /**
     * Named like its type, so SosPresenter.getSOS below calls this field's instance method.
     */
    private SosPresenter SosPresenter;
    /**
     * Sends the SOS call with the email and password from the presenter's session. The result
     * comes back to onSuccesSos or onErrorSos and is shown as a toast.
     */
    public void onSosTravelClick() {
        SosPresenter.getSOS(SosPresenter.getGlobalsession().GetEmail(),SosPresenter.getGlobalsession().GetPassword());
    }

    @Override
    public void onSuccesSos() {
        Alerts.showToastMessage(this,"Se mando correctamente tu posición");
    }

    @Override
    public void onErrorSos(String error) {
        Alerts.showToastMessage(this,error);
    }
}
