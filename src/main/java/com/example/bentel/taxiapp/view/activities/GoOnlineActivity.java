/*
 * Runs the driver's online screen: it shows the map with the car marker, reports the driver's
 * position to the tracker presenter and moves a ride through its states based on the replies.
 * Kalman-filtered locations reach mLocationListener only after the map has activated
 * mLocationSource, and they move locationGPS_now and the car marker. A 2 s Handler tick
 * (updateTimerThread → getPosition → setLocation → sendNewLocation) sends that point, and most
 * tracker replies come back through a handler that calls initTrackerNed, which posts the next
 * tick. The ride state is kept both in StatusTracker and in Globalsession (FREE, OFFLINE,
 * DRIVER_GET_NOTIFIED, IN_PROCESS, RIDE_PROCESS), and the button handlers move it on with their
 * own requests. The sendTrackin flag allows one request at a time, and a detect-screen value of 0
 * stops the marker updates and makes the ticks finish the activity.
 */
package com.example.bentel.taxiapp.view.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.ConnectionUtils;
import com.example.bentel.taxiapp.background.library.DebugUtils;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.background.library.gps.KalmanLocationManager;
import com.example.bentel.taxiapp.model.DriverTracker;
import com.example.bentel.taxiapp.model.DriverTrackerResponse;
import com.example.bentel.taxiapp.model.maps.GMapsResponse;
import com.example.bentel.taxiapp.model.tracker.TrackerArrayPositionModel;
import com.example.bentel.taxiapp.model.tracker.TrackerNewModel;
import com.example.bentel.taxiapp.presenter.callback.OnFinishTravel;
import com.example.bentel.taxiapp.presenter.callback.OnRouteReceived;
import com.example.bentel.taxiapp.presenter.callback.OnTrackerAcceptRide;
import com.example.bentel.taxiapp.presenter.callback.OnTrackerResponse;
import com.example.bentel.taxiapp.presenter.implementations.RoutesController;
import com.example.bentel.taxiapp.presenter.implementations.TrackerPresenter;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the map, route, tracker and Play Services callbacks itself, so the map fragment,
 * RoutesController, TrackerPresenter and the GoogleApiClient built in onCreate all report back to
 * the handlers in this class.
 */
public class GoOnlineActivity extends FragmentActivity
        implements
        OnMapReadyCallback,
        OnRouteReceived,
        OnTrackerResponse,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    @BindView(R.id.tvFullName)
    TextView FullNameTravel;
    @BindView(R.id.distance_km)
    TextView distance_km;
    @BindView(R.id.time_travel)
    TextView time_travel;

    @BindView(R.id.view_button_map)
    Button viewButtonMap;
    @BindView(R.id.view_button_dissmiss_map)
    Button viewButtonDissmisMap;
    @BindView(R.id.content_map)
    LinearLayout contentMap;
    @BindView(R.id.content_message)
    LinearLayout content_message;

    @BindView(R.id.address)
    TextView address;
    /**
     * Its label holds the ride step: pendantService starts the ride while it reads "Iniciar viaje"
     * and finishes it for any other label, so every setText on it also changes what the next press
     * does.
     */
    @BindView(R.id.servicePendiente)
    Button servicioPendiente;

    /**
     * Arrival button; llegadaService hides it after the second notice, and the start of the ride
     * hides it too.
     */
    @BindView(R.id.servicioLLegada)
    Button servicioLLegada;
    @BindView(R.id.content_ocupado)
    LinearLayout content_ocupado;
    @BindView(R.id.contentButtons)
    FrameLayout contentAccept;
    /**
     * Offer panel, shown by onTrackerResponseClientRequest and hidden again by accepting,
     * rejecting, cancelling or a free reply.
     */
    @BindView(R.id.panelPrincipal_Accept)
    RelativeLayout nueServicio;
    @BindView(R.id.offline_button)
    Button offline_button;
    @BindView(R.id.go_travel)
    ImageButton go_travel;

    /**
     * Cancel button for an accepted ride; finalizeService acts only when its text equals the exact
     * cancel label.
     */
    @BindView(R.id.FinishService)
    Button finalizarServicio;
    @BindView(R.id.content_status)
    LinearLayout content_status;

    @BindView(R.id.nameAddres)
    TextView NameAddres;
    @BindView(R.id.nameUserTravel)
    TextView NameUserTravel;
    @BindView(R.id.action_whats)
    ImageButton action_whats;

    @BindView(R.id.action_sms)
    ImageButton action_sms;

    @BindView(R.id.multiple_actions)
    ImageButton multiple_actions;
    /**
     * Both icons are built once in onCreate and reused for every marker, so they must exist before
     * the first location arrives.
     */
    Bitmap smallMarkerCarro;
    Bitmap smallMarkerUser;
    FloatingActionButton actChrckInOutDialogCurrentLocationButton;
    /**
     * LatLng copy of the latest accepted point, rewritten whenever the car marker is moved.
     */
    LatLng posicionActual = null;
    private GoogleMap mMap;
    private GoogleApiClient googleApiClient;
    /**
     * While true, onResume checks that GPS is on and the first report closes
     * progressDialogRecuperando. Recovering a ride in onResume clears it, and so does that first
     * report.
     */
    public boolean Inicitilze_travel = true;
    /**
     * Offer alert sound on the alarm stream. It is prepared in onCreate so it can be started at
     * once when an offer arrives or an accept fails.
     */
    private MediaPlayer player;
    private MediaPlayer playerCancel;
    /**
     * The point that is reported and drawn. Kalman locations replace it only when they are more
     * than 20 m away, and setLocationPosition seeds it from the fused last location only while it
     * is still null.
     */
    Location locationGPS_now = null;
    /**
     * Newest fused last location from setLocationPosition. llegadaService sends it, and it stays
     * null until Play Services has returned one.
     */
    Location locationGPS;
    /**
     * In-memory copy of the ride state. onCreate reloads it from the session, and each transition
     * below writes this field and globalsession.SetStatusTracker together.
     */
    String StatusTracker = "FREE";
    /**
     * Gate that allows one request at a time: false while a position, accept, start or finish
     * request is in flight, and true again once its reply or error arrives.
     */
    public boolean sendTrackin;
    float volume = 90;
    /**
     * Arrival notices sent for the current ride, capped at 2 by llegadaService and reset to 0 by
     * EventCancelorFree.
     */
    public int IntentosLLegada = 0;
    /**
     * Posts updateTimerThread, the reporting tick. The reposts remove any pending copy first, so
     * normally one tick is waiting at a time.
     */
    private Handler customHandler = new Handler();
    /**
     * Runs updateTimerPositionThread, which reposts itself every 2 s.
     */
    private Handler customHandlerPosition = new Handler();
    /**
     * Cleared by goOffline and onDestroy. Once it is false, both ticks return without sending or
     * rescheduling.
     */
    boolean send_track = true;

    public GoOnlineActivity() {
    }

    /**
     * Periodo de tiempo entre actualizaciones del proveedor de localización de Android
     */
    private static final long GPS_TIME = 1000;

    /**
     * Periodo de tiempo entre actualizaciones de la aplicación
     */
    private static final long NET_TIME = 5000;

    /**
     * Se utiliza para reducir el consumo innecesario en los proveedores de localización de Android
     * < NOTA: Establecer por debajo de {@link #GPS_TIME} y / o {@link #NET_TIME} desactivará
     * el filtro de tiempo incondicionalment
     */
    private static final long FILTER_TIME = 200;
    /**
     * Set by the map through mLocationSource.activate and cleared on deactivate. While it is null,
     * mLocationListener ignores every location.
     */
    private LocationSource.OnLocationChangedListener mOnLocationChangedListener;
    /**
     * El objeto de actualización de localización.
     * Recibe las ubicaciones filtradas y actualiza el marcador del vehículo en el mapa.
     */
    private LocationListener mLocationListener = new LocationListener() {


        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        //to get the location change
        @Override
        public void onLocationChanged(final Location location) {


            // Locations whose provider name is not "kalman" are dropped, and nothing happens until
            // the map has activated the location source.
            if (location.getProvider().equals("kalman") && mOnLocationChangedListener != null) {


                if (mOnLocationChangedListener != null) {
                    // Feeds the map's my-location layer with every filtered location, including
                    // those too close to move the car marker.
                    mOnLocationChangedListener.onLocationChanged(location);

                }
                boolean initializar = false;
                if (location != null) {


                    if (!(locationGPS_now == null)) {
                        // The car point moves only when the new location is more than 20 m from
                        // it. A location 15 m away leaves locationGPS_now and the marker
                        // unchanged; one 25 m away replaces it and recenters the camera.
                        if (locationGPS_now.distanceTo(location) > 20) {
                            locationGPS_now = location;
                            initializar = true;
                        }


                    } else {
                        // The first location is always taken and always centers the camera.
                        locationGPS_now = location;
                        initializar = true;
                    }
                } else {
                    return;
                }

                // Detect-screen 0 is set by goOffline and by both buttons of the GPS dialog, and
                // it stops marker updates here. onResume sets it back to 1.
                if (globalsession.GetDetectScreen() == 0) {
                    return;
                }
                boolean timeLongfalse = true;
                // Five-second window: with the stamp at 0 ms, a location at 3000 ms sets
                // timeLongfalse to false and keeps the stamp, while one at 5200 ms sets it to true
                // and restarts the window. initTrakingMap resets the stamp to null, so the window
                // restarts after each reconnect.
                if (timeLongSendTracking == null) {
                    timeLongfalse = true;
                    timeLongSendTracking = System.currentTimeMillis();
                } else {
                    long milisegundosTranscurridos = (System.currentTimeMillis() - timeLongSendTracking);
                    if (milisegundosTranscurridos > 5000) {
                        timeLongfalse = true;
                        timeLongSendTracking = System.currentTimeMillis();
                    } else {
                        timeLongfalse = false;
                    }
                }


                if (!timeLongfalse && !Utils.isAppIsInBackground(GoOnlineActivity.this)) {
                    if (StatusTracker.equals("RIDE_PROCESS")) {
                    }
                }
                // The marker follows locationGPS_now rather than the incoming location, so on
                // screen it moves in the steps of more than 20 m described above.
                LatLng location_new = new LatLng(locationGPS_now.getLatitude(), locationGPS_now.getLongitude());
                posicionActual = new LatLng(locationGPS_now.getLatitude(), locationGPS_now.getLongitude());
                // mMap is already set here, because onMapReady assigns it before it hands
                // mLocationSource to the map, and only the map can set mOnLocationChangedListener.
                if (carMarker == null) {

                    carMarker = mMap.addMarker(new MarkerOptions().position(location_new)
                            .title("Posición Actual")
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerCarro))
                            .flat(true));
                } else {
                    carMarker.setIcon(BitmapDescriptorFactory.fromBitmap(smallMarkerCarro));
                    carMarker.setPosition(location_new);
                }
                // The camera moves only on the first location or on a jump of more than 20 m, so
                // the driver can pan the map between those moves.
                if (initializar) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(location_new));
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(18), 2000, null);
                }
            }

        }
    };
    /**
     * Esta fuente se utiliza para adaptar el {@link KalmanLocationManager}
     * para que funcione con {@link GoogleMap#setLocationSource(LocationSource)}
     */
    private LocationSource mLocationSource = new LocationSource() {
        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            // The map calls this when its my-location layer is turned on, which onMapReady does
            // with setMyLocationEnabled(true) only if location permission is granted.
            mOnLocationChangedListener = onLocationChangedListener;
        }

        @Override
        public void deactivate() {
            mOnLocationChangedListener = null;
        }
    };
    /**
     * Administra todas las actualizaciones de la ubicación.
     */
    private KalmanLocationManager mKalmanLocationManager;

    /**
     * Each run starts one report through getPosition. The next run is posted by a reply handler,
     * onError, setLocation or sendNewLocation, so the loop keeps going only through those reposts.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {

            getPosition();

        }
    };


    /**
     * Self-rescheduling 2 s loop that refreshes the fused position and the car marker through
     * setLocationPosition; it sends no tracker report itself.
     */
    private Runnable updateTimerPositionThread = new Runnable() {
        public void run() {
            // Same detect-screen check as getPosition: a value of 0 closes the activity, and
            // nothing is reposted.
            if (globalsession.GetDetectScreen() == 0) {
                finish();
                return;
            }

            // The flash alert may stay on only while an offer waits for the driver. In any other
            // state it is turned off, and errors from the flashlight are ignored.
            if (!(StatusTracker.equals("DRIVER_GET_NOTIFIED"))) {
                try {
                    Utils.turnOffFlashLight();
                } catch (Exception e) {

                }
            }

            if (!send_track) {
                return;
            }
            // A tick is skipped only when send_tracker is already set and band_initializa is above
            // 3. Otherwise the tick runs and marks send_tracker itself.
            if (send_tracker)
                if (band_initializa > 3) {
                    return;
                }
            send_tracker = true;
            setLocationPosition(null);
            // Removing before posting keeps a single pending copy, even if the runnable was also
            // posted from somewhere else.
            customHandlerPosition.removeCallbacks(updateTimerPositionThread);

            customHandlerPosition.postDelayed(updateTimerPositionThread, 2000);

        }
    };


    /**
     * Driver's car marker. It is created at the first point and after that only moved and
     * re-iconed.
     */
    Marker carMarker;
    /**
     * Rider marker at the pickup or the destination. Each handler removes the old one and sets the
     * field to null before it adds a new marker, so two rider markers never stay on the map.
     */
    Marker carMarkerClient;
    /**
     * Texts of the cancel reasons, indexed by the checked position of the dialog built in
     * modal_canceled.
     */
    String[] mSelectedItems;
    RoutesController routesController;
    Globalsession globalsession;
    /**
     * Non-null once initTrakingMap has run. goOffline uses it to decide whether an OFFLINE report
     * is sent before leaving.
     */
    LocationListener locationListener;
    /**
     * Request code for the location permission request made in setLocationPosition.
     */
    private final int PERMISSION_LOCATION_REQUEST_CODE = 45;
    Thread ThreadLocationChange = null;
    public boolean InitializeMap = false;
    /**
     * Presenter that sends every tracker request. Its replies reach this activity through the
     * OnTrackerResponse methods, or through the per-call callbacks passed to it.
     */
    TrackerPresenter Tacker;
    /**
     * Reset to 0 when tracking starts and whenever a ride is freed. A tick is skipped only while
     * it is above 3 and send_tracker is set.
     */
    int band_initializa = 0;
    /**
     * Rider name kept by initiateService after the session copy is cleared. It is shown on the
     * ride panel and written back to the session if accepting fails.
     */
    String Fullname = "";
    /**
     * Each request type has its own progress dialog. Later tracker replies close whichever of them
     * are still open, so each dialog is dismissed even if its own callback never runs.
     */
    ProgressDialog progressDialogAccept = null;
    ProgressDialog progressDialogRecuperando = null;
    ProgressDialog progressDialogFinal = null;
    ProgressDialog progressDialogInit = null;
    ProgressDialog progressDialogCancel = null;
    /**
     * Once true, onResume no longer opens the recovery dialog. initTrackerNed sets it on every
     * tracker reply.
     */
    boolean OkWindow = false;
    protected PowerManager.WakeLock wakelock;
    /**
     * True while the recovery dialog opened by onResume is open. The in-process and ride-process
     * replies dismiss that dialog and clear this flag.
     */
    boolean recuperando_travel = false;
    /**
     * Set by the first offer so that repeated offer replies are ignored. Cancel, free, reject and
     * finish clear it again.
     */
    public boolean OnTravel = false;
    /**
     * Marked when a report starts (getPosition, sendNewLocation) and cleared by every reply, by
     * onError and by onResume.
     */
    boolean send_tracker = false;
    /**
     * Kept as fields so EventCancelorFree can close the cancel-reason dialog if the server frees
     * the ride while the dialog is still open.
     */
    AlertDialog.Builder builder_canceled = null;
    AlertDialog ad_option;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_online);

        actChrckInOutDialogCurrentLocationButton = findViewById(R.id.act_chrck_in_out_dialog_current_location_button);
        // ButterKnife fills the @BindView fields here, so none of them can be used before this
        // line.
        ButterKnife.bind(this);
        // The map starts hidden behind the panel; viewMap and dismissMap toggle it.
        contentMap.setVisibility(View.GONE);
        actChrckInOutDialogCurrentLocationButton.setVisibility(View.GONE);
        viewButtonDissmisMap.setVisibility(View.GONE);
        try {
            // getMapAsync calls onMapReady later. If the map fragment is missing, the
            // NullPointerException is caught and mMap stays null.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

        } catch (NullPointerException e) {

        }

        // Alert for a new offer, played on the alarm stream and prepared synchronously from the
        // raw resource so start() can be called directly later.
        player = new MediaPlayer();
        sendTrackin = true;
        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.taxi_go);
        try {
            player.setLooping(false);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setVolume(volume, volume);
            player.prepare();

        } catch (IOException e) {
        }

        // Cancel sound, prepared in the same way; onDestroy releases it.
        playerCancel = new MediaPlayer();
        playerCancel.setAudioStreamType(AudioManager.STREAM_ALARM);
        AssetFileDescriptor afdC = getResources().openRawResourceFd(R.raw.cancel_travel);
        try {
            playerCancel.setLooping(false);
            playerCancel.setDataSource(afdC.getFileDescriptor(), afdC.getStartOffset(), afdC.getLength());
            playerCancel.setVolume(volume, volume);
            playerCancel.prepare();

        } catch (IOException e) {
        }
        IntentosLLegada = 0;
        smallMarkerCarro = Utils.getBitmapCar(GoOnlineActivity.this);
        smallMarkerUser = Utils.getBitmapUser(GoOnlineActivity.this);
        // Creates globalsession, the presenters and the contact listeners, and posts the first
        // tick. It must run before the session is read on the next lines.
        InitializeData();
        send_track = true;

        // Restores the ride state saved by an earlier instance, so a relaunched screen continues
        // from the same step.
        StatusTracker = globalsession.GetStatusTracker();

        MapsInitializer.initialize(this);
        // Connecting the client leads to onConnected, which places the car marker and starts the
        // Kalman updates.
        initGoogleClient();
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on (dimmed) while online. The "Protaxi" tag only labels the lock, and
        // acquire() is called again in onResume. The lock is not reference-counted, so one release
        // frees it however often it was acquired.
        wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Protaxi");
        wakelock.setReferenceCounted(false);
        wakelock.acquire();
    }

    /**
     * Shows the map and the current-location button and swaps the show and hide buttons;
     * dismissMap reverses each of these changes.
     */
    public void viewMap(View view) {
        contentMap.setVisibility(View.VISIBLE);
        viewButtonMap.setVisibility(View.GONE);
        viewButtonDissmisMap.setVisibility(View.VISIBLE);
        actChrckInOutDialogCurrentLocationButton.setVisibility(View.VISIBLE);
    }

    public void dismissMap(View view) {
        contentMap.setVisibility(View.GONE);
        viewButtonMap.setVisibility(View.VISIBLE);
        viewButtonDissmisMap.setVisibility(View.GONE);
        actChrckInOutDialogCurrentLocationButton.setVisibility(View.GONE);
    }

    /**
     * Creates a GoogleApiClient instance used to obtain the users location and handle permissions
     */
    private void initGoogleClient() {
        // Only the location API is added. The connection result arrives in onConnected or
        // onConnectionFailed of this activity.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
        setNotification();
    }


    /**
     * super.onDestroy runs before the release. The wake lock is also released in
     * onSaveInstanceState; it is not reference-counted, so a second release does nothing. Both
     * tracking loops, the Kalman updates and the fused warm-up listener stop here too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        wakelock.release();
        send_track = false;
        customHandler.removeCallbacks(updateTimerThread);
        customHandlerPosition.removeCallbacks(updateTimerPositionThread);
        if (mKalmanLocationManager != null) {
            mKalmanLocationManager.removeUpdates();
        }
        // The fused listener can only be removed through a connected client, so a client that has
        // already disconnected is skipped.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, fusedLocationListener);
        }
        playerCancel.release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        wakelock.release();
    }


    /**
     * Builds the presenters and the three contact buttons, then posts the first tick 2 s later. A
     * NullPointerException in these steps is swallowed, and every step after the failing one is
     * skipped.
     */
    public void InitializeData() {
        try {
            routesController = new RoutesController(this, this);
            globalsession = new Globalsession(this);
            // Entering the screen marks the driver as able to accept rides; goOffline and
            // initiateService clear this again.
            globalsession.SetAcceptTravel(true);
            Tacker = new TrackerPresenter(this, this);
            action_whats.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each contact button refuses an empty phone number or one equal to "false" in
                    // any letter case, and shows a toast instead.
                    if (globalsession.GetPhoneRide().length() == 0 || globalsession.GetPhoneRide().toUpperCase().equals("FALSE".toUpperCase())) {


                        Toast.makeText(getApplication(), "Error al enlazar whatsapp", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {

                        PackageManager pm = getPackageManager();
                        Intent waIntent = new Intent(Intent.ACTION_VIEW);
                        String text = "https://api.whatsapp.com/send?phone=" + globalsession.GetPhoneRide();
                        waIntent.setPackage("com.whatsapp");
                        waIntent.setData(Uri.parse(text));
                        // resolveActivity returns null when no installed app with that package can
                        // open the link, so the driver sees an install hint instead of an
                        // exception.
                        if (waIntent.resolveActivity(pm) == null) {
                            Alerts.showToastMessage(GoOnlineActivity.this, "Necesitas instalar whatsapp");
                        } else {
                            startActivity(waIntent);
                        }

                    } catch (Exception e) {
                        Alerts.showToastMessage(GoOnlineActivity.this, "Error al enlazar con  whatsapp");
                    }

                }
            });

            action_sms.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (globalsession.GetPhoneRide().length() == 0 || globalsession.GetPhoneRide().toUpperCase().equals("FALSE".toUpperCase())) {

                        Toast.makeText(getApplication(), "Error al enlazar SMS", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String number = globalsession.GetPhoneRide();
                    String msg = "";

                    // An ACTION_VIEW intent with an sms: URI opens a messaging app on that number
                    // with an empty sms_body.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse("sms:" + number));
                    sendIntent.putExtra("sms_body", msg);
                    startActivity(sendIntent);

                }
            });


            multiple_actions.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (globalsession.GetPhoneRide().length() == 0 || globalsession.GetPhoneRide().toUpperCase().equals("FALSE".toUpperCase())) {

                            Toast.makeText(getApplication(), "Error al enlazar la llamada. (Número inválido)", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Utils.callActionPhone starts the call. If no app can handle it, the
                        // ActivityNotFoundException becomes a toast.
                        Utils.callActionPhone(GoOnlineActivity.this, globalsession.GetPhoneRide());
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplication(), "Error al enlazar la llamada.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Clears the skip counter before the first tick is posted.
            band_initializa = 0;
            customHandler.postDelayed(updateTimerThread, 2000);
        } catch (NullPointerException e) {

        }
    }

    /**
     * Shows the busy overlay and stores OFFLINE. stateLibre only hides the overlay and does not
     * restore the earlier state.
     */
    public void stateOcupado(View view) {
        content_ocupado.setVisibility(View.VISIBLE);
        StatusTracker = "OFFLINE";
        globalsession.SetStatusTracker("OFFLINE");
    }

    public void stateLibre(View view) {
        content_ocupado.setVisibility(View.GONE);
    }

    /**
     * Shows a toast and does nothing else.
     */
    public void panicoBtn(View view) {
        Alerts.showToastMessage(GoOnlineActivity.this, "Boton de pánico");
    }

    /**
     * Sends at most two arrival notices with the last fused location and hides the button after
     * the second. EventCancelorFree sets the count back to 0.
     */
    public void llegadaService(View view) {
        if (IntentosLLegada < 2) {
            IntentosLLegada++;
            Tacker.setLLegada(locationGPS);
            if (IntentosLLegada == 2)
                servicioLLegada.setVisibility(View.GONE);
        }

    }


    /**
     * While IN_PROCESS it targets the pickup point, and in any other state the destination. It
     * adds a rider marker there, then hands the point to an external navigation app.
     */
    public void go_travel_(View view) {
        if ((StatusTracker.equals("IN_PROCESS"))) {
            // The coordinates are stored as text. A stored "0" parses to 0.0 and aborts here,
            // before the marker or the intent are touched.
            if ((Double.parseDouble(globalsession.GetInitialLat()) == 0 || Double.parseDouble(globalsession.GetInitialLong()) == 0)) {
                return;
            }
            if (carMarkerClient != null) {
                carMarkerClient.setVisible(false);
                carMarkerClient.remove();
                carMarkerClient = null;
            }

            LatLng location = new LatLng(Double.parseDouble(globalsession.GetInitialLat()), Double.parseDouble(globalsession.GetInitialLong()));

            // The rider marker goes at the pickup point its title names.
            carMarkerClient = mMap.addMarker(new MarkerOptions().position(location)
                    .title(globalsession.GetAdressInitial())
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                    .flat(true)
            );
            try {

                // The q parameter carries latitude,longitude, so the chosen app shows that point.
                // If no app handles geo: URIs, the catch opens a store listing instead.
                String uri = "geo:" + Double.parseDouble(globalsession.GetInitialLong()) + "," + Double.parseDouble(globalsession.GetInitialLat()) + "?q=" + Double.parseDouble(globalsession.GetInitialLat()) + "," + Double.parseDouble(globalsession.GetInitialLong());
                GoOnlineActivity.this.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));

            } catch (ActivityNotFoundException ex) {
                GoOnlineActivity.this.startActivity(new Intent(
                        android.content.Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.waze")));
            }
        } else {
            // Same steps for the destination, used once the ride has started or in any state other
            // than IN_PROCESS.
            if ((Double.parseDouble(globalsession.GetFianlLat()) == 0 || Double.parseDouble(globalsession.GetFianlLong()) == 0)) {
                return;
            }
            if (carMarkerClient != null) {
                carMarkerClient.setVisible(false);
                carMarkerClient.remove();
                carMarkerClient = null;
            }
            LatLng location = new LatLng(Double.parseDouble(globalsession.GetFianlLat()), Double.parseDouble(globalsession.GetFianlLong()));

            carMarkerClient = mMap.addMarker(new MarkerOptions().position(location)
                    .title(globalsession.GetAdressFinal())
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                    .flat(true)
            );

            try {

                String uri = "geo:" + Double.parseDouble(globalsession.GetFianlLong()) + "," + Double.parseDouble(globalsession.GetFianlLat()) + "?q=" + Double.parseDouble(globalsession.GetFianlLat()) + "," + Double.parseDouble(globalsession.GetFianlLong());
                GoOnlineActivity.this.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));

            } catch (ActivityNotFoundException ex) {
                GoOnlineActivity.this.startActivity(new Intent(
                        android.content.Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.waze")));
            }
        }

    }

    /**
     * The checks run on the AsyncTask pool; setLocation and the dialog are sent back to the UI
     * thread.
     */
    public void getPosition() {
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {

                // Detect-screen 0 closes the screen. No repost happens on this path, so the tick
                // loop ends.
                if (globalsession.GetDetectScreen() == 0) {
                    finish();
                    return;

                }

                if (!(StatusTracker.equals("DRIVER_GET_NOTIFIED"))) {
                    try {
                        Utils.turnOffFlashLight();
                    } catch (Exception e) {

                    }
                }

                // After goOffline or onDestroy nothing is sent or reposted from here, which ends
                // the loop.
                if (!send_track) {
                    return;
                }

                // Same skip rule as updateTimerPositionThread: only when a report is already
                // marked and band_initializa is above 3.
                if (send_tracker)
                    if (band_initializa > 3) {
                        return;
                    }
                send_tracker = true;
                // setLocation changes the banner, which only the UI thread may do
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLocation(null);
                    }
                });
                // GPS is checked on every tick. When it is off, the dialog offers the settings,
                // and both answers close this screen.
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Dialogs can only be built on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buildAlertMessageNoGps();
                        }
                    });
                }

            }

        });

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * Leaves the online screen for LoginActivity, first sending an OFFLINE position if tracking
     * has started. It does nothing while an offer waits for the driver, and with no connection it
     * only shows the offline message.
     */
    public void goOffline(View view) {
        if (StatusTracker.equals("DRIVER_GET_NOTIFIED")) {
            return;
        }
        if (!ConnectionUtils.isConnected(this)) {
            ViewMessage();
            return;
        }

        // Drops the GoOnlineActivity extra from the launching intent, as onResume also does.
        getIntent().removeExtra("GoOnlineActivity");


        try {
            globalsession.SetAcceptTravel(false);
            // locationListener is set once tracking has started (initTrakingMap). Without it, this
            // leaves without sending the OFFLINE position below.
            if (locationListener == null) {
                // Detect-screen 0 stops the marker updates, and the next tick finishes the screen.
                globalsession.SetDetectScreen(0);

                Intent intent = new Intent(GoOnlineActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                GoOnlineActivity.this.startActivity(intent);
                send_track = false;
                return;
            }
        } catch (SecurityException e) {

        }
        LatLng location;
        // Falls back to a fixed coordinate when locationGPS_now is null, so the request always
        // carries a point.
        try {
            // Reading locationGPS_now throws if it is null, which sends control to the fixed
            // coordinate below.
            location = new LatLng(locationGPS_now.getLatitude(), locationGPS_now.getLongitude());
        } catch (Exception e) {
            location = new LatLng(19.04334, -98.20193);
        }
        // The ride-details flag and the OFFLINE state are stored before the report is built, so
        // the session already says offline when LoginActivity opens.
        globalsession.SetVarRIDE_DETAILS("0");
        globalsession.SetStatusTracker("OFFLINE");
        TrackerNewModel gMapsRequest = new TrackerNewModel();
        gMapsRequest.driverId = globalsession.GetId();
        gMapsRequest.operadorId = globalsession.GetIdChofer();
        gMapsRequest.arrayPosition = new TrackerArrayPositionModel();
        // Same point layout as in sendNewLocation, endTravel and onCloseSession: a list holding
        // one [latitude, longitude, time] triple.
        List<Double> coordenas = new ArrayList<>();
        coordenas.add(location.latitude);
        coordenas.add(location.longitude);
        // The third entry is the epoch time in milliseconds as a double. Counts of this size are
        // far below 2^53, so the conversion loses nothing.
        coordenas.add(Double.parseDouble(String.valueOf(System.currentTimeMillis())));
        List<List<Double>> coordenas_return = new ArrayList<>();
        coordenas_return.add(coordenas);
        gMapsRequest.arrayPosition.coordenadas = coordenas_return;

        // The answer is not handed on, so its FREE status does not replace the OFFLINE one stored above.
        Tacker.getRouteOffline(gMapsRequest);
        if (ThreadLocationChange != null) {
            try {
                ThreadLocationChange.interrupt();
            } catch (Exception e) {


            }
        }
        // Stops both ticks, so no later tick from this instance sends a position after the OFFLINE
        // one.
        send_track = false;

        globalsession.SetDetectScreen(0);

        // These flags clear the task, so the driver cannot return to this screen with back.
        Intent intent = new Intent(GoOnlineActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        GoOnlineActivity.this.startActivity(intent);
    }

    /**
     * Back and home presses return false without reaching super.onKeyDown; every other key gets
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        }
        if ((keyCode == KeyEvent.KEYCODE_HOME)) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the cancel-reason dialog only when the button shows the exact cancel label. With no
     * connection it shows the offline message instead.
     */
    public void finalizeService(View view) {

        if (!ConnectionUtils.isConnected(this)) {
            ViewMessage();
            return;
        }
        if (finalizarServicio.getText().equals("X     Cancelar viaje")) {
            modal_canceled();
        }

    }

    /**
     * Rejects the offered ride with the fixed reason "Viaje rechazado", after the same connection
     * check as the other actions.
     */
    public void CancelTravel(View view) {
        if (!ConnectionUtils.isConnected(this)) {
            ViewMessage();
            return;
        }
        apiRechazado("Viaje rechazado");
    }

    /**
     * Sends a CANCELED status with the given reason for the current request id, behind a spinner
     * that cannot be dismissed. On success it resets the screen and flags to FREE and sends the
     * last stored point through endTravel. On error it only closes the spinner and asks the driver
     * to try again.
     */
    public void apiRechazado(String message) {

        progressDialogCancel = new ProgressDialog(GoOnlineActivity.this);
        progressDialogCancel.setMax(100);
        progressDialogCancel.setMessage("Rechazando. . .");
        progressDialogCancel.setTitle("Rechazando viaje");
        progressDialogCancel.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialogCancel.setCancelable(false);
        progressDialogCancel.setCanceledOnTouchOutside(false);
        progressDialogCancel.show();

        Tacker.CanceledTravel(message, globalsession.GetIdRequestRide(), new OnFinishTravel() {
            @Override
            public void onRouteResponse(DriverTracker response) {
                Utils.turOffFlaash();
                if (progressDialogCancel != null)
                    try {
                        progressDialogCancel.dismiss();

                    } catch (Exception e) {

                    }
                globalsession.SetFullName("");
                nueServicio.setVisibility(View.GONE);
                // The field and the session change together, so a relaunched screen does not
                // restore the rejected ride.
                StatusTracker = ("FREE");
                globalsession.SetStatusTracker("FREE");
                OnTravel = false;
                offline_button.setVisibility(View.VISIBLE);

                globalsession.SetStartTravel(true);
                globalsession.SetAcceptTravel(true);

                contentAccept.setVisibility(View.GONE);
                multiple_actions.setVisibility(View.GONE);
                finalizarServicio.setVisibility(View.GONE);
                servicioPendiente.setVisibility(View.GONE);
                go_travel.setVisibility(View.GONE);

                servicioPendiente.setText("Iniciar viaje");
                servicioLLegada.setVisibility(View.VISIBLE);
                globalsession.SetStatusTravelkill("FREE");

                globalsession.SetVarRIDE_DETAILS("0");
                if (carMarkerClient != null) {
                    carMarkerClient.setVisible(false);
                    carMarkerClient.remove();
                    carMarkerClient = null;
                }
                Toast.makeText(getApplication(), "El viaje fue rechazado", Toast.LENGTH_SHORT).show();
                // Sends the last point stored by sendNewLocation as a closing report.
                endTravel();
            }

            @Override
            public void onError(String error) {
                try {
                    progressDialogCancel.dismiss();
                    Toast.makeText(getApplication(), "Intenta rechazar el viaje una ves más", Toast.LENGTH_SHORT).show();

                } catch (IllegalArgumentException e) {

                }
            }
        }, "CANCELED");
    }

    /**
     * Resets the ride locally without sending anything. The accept and start replies call it when
     * the state is already FREE because a free or cancel reply arrived while they were pending.
     * The steps match EventCancelorFree except for the dialogs, the arrival count and go_travel.
     */
    public void canceled_travel() {


        globalsession.SetStartTravel(true);
        globalsession.SetAcceptTravel(true);
        globalsession.SetFullName("");
        globalsession.SetStatusTravelkill("");
        StatusTracker = ("FREE");
        globalsession.SetStatusTracker("FREE");
        nueServicio.setVisibility(View.GONE);
        globalsession.SetVarRIDE_DETAILS("0");
        if (carMarkerClient != null) {
            carMarkerClient.setVisible(false);
            carMarkerClient.setVisible(false);
            carMarkerClient.remove();
            carMarkerClient = null;
        }
        band_initializa = 0;
        StatusTracker = ("FREE");
        globalsession.SetStatusTracker("FREE");
        OnTravel = false;
        offline_button.setVisibility(View.VISIBLE);

        globalsession.SetStartTravel(true);
        globalsession.SetAcceptTravel(true);

        contentAccept.setVisibility(View.GONE);
        multiple_actions.setVisibility(View.GONE);
        finalizarServicio.setVisibility(View.GONE);
        servicioPendiente.setVisibility(View.GONE);
        servicioPendiente.setText("Iniciar viaje");
        servicioLLegada.setVisibility(View.VISIBLE);
        globalsession.SetStatusTravelkill("FREE");
        globalsession.SetVarRIDE_DETAILS("0");

        if (carMarkerClient != null) {
            carMarkerClient.setVisible(false);
            carMarkerClient.remove();
            carMarkerClient = null;
        }

        OnTravel = false;
    }

    /**
     * Accepts the offered ride. It hides the offer, keeps the name in Fullname and clears the
     * session copy so onResume stops seeing a pending offer, blocks new offers, and holds position
     * reports by clearing sendTrackin until the accept reply arrives.
     */
    public void initiateService(View view) {
        if (!ConnectionUtils.isConnected(this)) {
            ViewMessage();
            return;
        }
        nueServicio.setVisibility(View.GONE);
        Fullname = globalsession.GetFullName();
        globalsession.SetFullNames(Fullname);
        globalsession.SetFullName("");

        globalsession.SetStartTravel(false);
        globalsession.SetAcceptTravel(false);

        progressDialogAccept = new ProgressDialog(GoOnlineActivity.this);
        progressDialogAccept.setMax(100);
        progressDialogAccept.setMessage("Aceptando. . .");
        progressDialogAccept.setTitle("Aceptando viaje");
        progressDialogAccept.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialogAccept.setCancelable(false);
        progressDialogAccept.setCanceledOnTouchOutside(false);
        progressDialogAccept.show();
        Utils.turOffFlaash();
        sendTrackin = false;
        Tacker.AcceptRide(new OnTrackerAcceptRide() {
            @Override
            public void onTrackerResponse(DriverTrackerResponse response, boolean update) {
                try {
                    Utils.turOffFlaash();
                    if (progressDialogAccept != null)
                        try {
                            progressDialogAccept.dismiss();

                        } catch (Exception e) {

                        }
                    // A free or cancel reply that came in while accepting has already set FREE, so
                    // the late success is undone locally.
                    if (StatusTracker.equalsIgnoreCase("FREE")) {
                        canceled_travel();
                        return;
                    }
                    globalsession.SetStatusTravelkill("RIDE_PROCESS");

                    if ((StatusTracker.equals("IN_PROCESS"))) {
                    }
                    // IN_PROCESS means the driver is heading to the pickup: the ride controls and
                    // the navigation button appear, and the offline button is hidden.
                    StatusTracker = ("IN_PROCESS");
                    globalsession.SetStatusTracker("IN_PROCESS");
                    finalizarServicio.setVisibility(View.VISIBLE);
                    servicioPendiente.setVisibility(View.VISIBLE);
                    contentAccept.setVisibility(View.VISIBLE);
                    multiple_actions.setVisibility(View.VISIBLE);
                    offline_button.setVisibility(View.GONE);
                    go_travel.setVisibility(View.VISIBLE);


                    FullNameTravel.setText(Fullname);
                    address.setText("");
                    try {
                        // Session fields were stored with + "", so a missing value is held as the
                        // text "null". That text is shown as an empty address.
                        address.setText((globalsession.GetAdressInitial().equals("null")) ? ("") : globalsession.GetAdressInitial());

                    } catch (Exception e) {

                    }
                    if (globalsession.GetPhoneRide().length() == 0 || globalsession.GetPhoneRide().toUpperCase().equals("FALSE".toUpperCase())) {
                        multiple_actions.setEnabled(false);
                    }

                    // The pickup marker is drawn only when both stored coordinates are non-zero.
                    if (Double.parseDouble(globalsession.GetInitialLat()) != 0 && Double.parseDouble(globalsession.GetInitialLong()) != 0) {

                        LatLng origins;


                        if (carMarkerClient != null) {
                            carMarkerClient.setVisible(false);
                            carMarkerClient.remove();
                            carMarkerClient = null;
                        }

                        if ((StatusTracker.equals("IN_PROCESS"))) {
                            origins = new LatLng(Double.parseDouble(globalsession.GetInitialLat()), Double.parseDouble(globalsession.GetInitialLong()));
                            carMarkerClient = mMap.addMarker(new MarkerOptions().position(origins)
                                    .title(globalsession.GetAdressInitial())
                                    .draggable(true)
                                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                                    .flat(true)
                            );
                        } else {
                            origins = new LatLng(Double.parseDouble(globalsession.GetInitialLat()), Double.parseDouble(globalsession.GetInitialLong()));


                            carMarkerClient = mMap.addMarker(new MarkerOptions().position(origins)
                                    .title(globalsession.GetAdressInitial())
                                    .draggable(true)
                                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                                    .flat(true)
                            );
                        }
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException above, for example with mMap still null, puts the
                    // offer back: the name and flags are restored, the panel is shown and the
                    // sound plays again.
                    if (progressDialogAccept != null)
                        try {
                            progressDialogAccept.dismiss();

                        } catch (Exception e1) {

                        }
                    globalsession.SetFullName(Fullname);

                    globalsession.SetStartTravel(true);
                    globalsession.SetAcceptTravel(true);
                    nueServicio.setVisibility(View.VISIBLE);
                    player.start();
                }
                // Position reports resume whichever branch ran.
                sendTrackin = true;
            }

            @Override
            public void onError(String error) {
                // Same restore as the NullPointerException branch, so the driver can press accept
                // again.
                try {
                    progressDialogAccept.dismiss();

                    globalsession.SetFullName(Fullname);

                    globalsession.SetStartTravel(true);
                    globalsession.SetAcceptTravel(true);
                    nueServicio.setVisibility(View.VISIBLE);
                    player.start();
                    sendTrackin = true;

                } catch (IllegalArgumentException e) {

                }
            }
        }, null);
    }

    /**
     * Two-step ride button driven by its own label. "Iniciar viaje" sends RIDE_PROCESS, moves to
     * the ride state and relabels the button "Finalizar viaje". Any other label sends FINISHED,
     * resets to FREE and opens ServiceEndActivity.
     */
    public void pendantService(View view) {
        if (!ConnectionUtils.isConnected(this)) {
            ViewMessage();
            return;
        }
        // getText must equal the exact literal that setText wrote, so this string and the labels
        // set in the handlers below have to change together.
        if (servicioPendiente.getText().equals("Iniciar viaje")) {

            progressDialogInit = new ProgressDialog(GoOnlineActivity.this);
            progressDialogInit.setMax(100);
            progressDialogInit.setMessage("Iniciando. . .");
            progressDialogInit.setTitle("Iniciando viaje");
            progressDialogInit.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogInit.setCancelable(false);
            progressDialogInit.setCanceledOnTouchOutside(false);
            progressDialogInit.show();
            finalizarServicio.setVisibility(View.GONE);
            // Holds position reports until the start reply arrives.
            sendTrackin = false;
            Tacker.FinishTravel(globalsession.GetIdRequestRide(), new OnFinishTravel() {
                @Override
                public void onRouteResponse(DriverTracker response) {
                    finalizarServicio.setVisibility(View.GONE);
                    // A late reply after a free or cancel reset is undone locally instead of
                    // starting the ride.
                    if (StatusTracker.equalsIgnoreCase("FREE")) {
                        canceled_travel();
                        return;
                    }
                    // INITTRAVEL in the session lets onResume recover this ride after a relaunch.
                    globalsession.SetStatusTravelkill("INITTRAVEL");
                    StatusTracker = ("RIDE_PROCESS");
                    globalsession.SetStatusTracker("RIDE_PROCESS");

                    servicioPendiente.setText("Finalizar viaje");
                    servicioLLegada.setVisibility(View.GONE);

                    try {
                        address.setText(globalsession.GetAdressFinal().equals("null") ? ("") : globalsession.GetAdressFinal());
                    } catch (Exception e) {

                    }


                    if (progressDialogInit != null) {

                        progressDialogInit.dismiss();
                    }

                    try {
                        // Moves the rider marker to the destination. StatusTracker is RIDE_PROCESS
                        // at this point, so the else branch runs and the title is the destination
                        // address.
                        if (Double.parseDouble(globalsession.GetFianlLat()) != 0 && Double.parseDouble(globalsession.GetFianlLong()) != 0) {
                            LatLng origins = new LatLng(Double.parseDouble(globalsession.GetFianlLat()), Double.parseDouble(globalsession.GetFianlLong()));

                            if (carMarkerClient != null) {
                                carMarkerClient.setVisible(false);
                                carMarkerClient.remove();
                                carMarkerClient = null;
                            }

                            if ((StatusTracker.equals("IN_PROCESS"))) {
                                carMarkerClient = mMap.addMarker(new MarkerOptions().position(origins)
                                        .title(globalsession.GetAdressInitial())
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                                        .flat(true)
                                );
                            } else {
                                carMarkerClient = mMap.addMarker(new MarkerOptions().position(origins)
                                        .title(globalsession.GetAdressFinal())
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                                        .flat(true)
                                );
                            }
                        }


                    } catch (Exception e) {

                    }
                    sendTrackin = true;
                }

                @Override
                public void onError(String error) {
                    try {
                        sendTrackin = true;
                        progressDialogInit.dismiss();
                        finalizarServicio.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplication(), "Intenta iniciar el viaje una ves más", Toast.LENGTH_SHORT).show();

                    } catch (IllegalArgumentException e) {

                    }

                }
            }, "RIDE_PROCESS");

        } else {
            progressDialogFinal = new ProgressDialog(GoOnlineActivity.this);
            progressDialogFinal.setMax(100);
            progressDialogFinal.setMessage("Finalizando. . .");
            progressDialogFinal.setTitle("Finalizando viaje");
            progressDialogFinal.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogFinal.setCancelable(false);
            progressDialogFinal.setCanceledOnTouchOutside(false);
            progressDialogFinal.show();
            sendTrackin = false;
            Tacker.FinishTravel(globalsession.GetIdRequestRide(), new OnFinishTravel() {
                @Override
                public void onRouteResponse(DriverTracker response) {
                    progressDialogFinal.dismiss();
                    OnTravel = false;
                    // FINISHED is overwritten with CALIFICATIONCLIENT below, before
                    // ServiceEndActivity opens, so onResume does not recover a ride that has ended
                    // this way.
                    globalsession.SetStatusTravelkill("FINISHED");
                    StatusTracker = ("FREE");
                    globalsession.SetStatusTracker("FREE");
                    offline_button.setVisibility(View.VISIBLE);
                    globalsession.SetStartTravel(true);
                    globalsession.SetAcceptTravel(true);
                    finalizarServicio.setVisibility(View.GONE);
                    servicioPendiente.setVisibility(View.GONE);
                    contentAccept.setVisibility(View.GONE);
                    multiple_actions.setVisibility(View.GONE);
                    go_travel.setVisibility(View.GONE);
                    servicioPendiente.setText("Iniciar viaje");
                    servicioLLegada.setVisibility(View.VISIBLE);
                    if (carMarkerClient != null) {
                        carMarkerClient.setVisible(false);
                        carMarkerClient.remove();
                        carMarkerClient = null;
                    }
                    globalsession.SetStatusTravelkill("CALIFICATIONCLIENT");
                    Intent intent = new Intent(GoOnlineActivity.this.getApplication(), ServiceEndActivity.class);
                    Gson gson = new Gson();
                    // The finish reply is serialized with Gson and passed to ServiceEndActivity as
                    // JSON under the "DataTravel" extra.
                    String jsonInString = gson.toJson(response);
                    intent.putExtra("DataTravel", jsonInString);
                    GoOnlineActivity.this.startActivity(intent);
                    sendTrackin = true;

                }

                @Override
                public void onError(String error) {
                    try {
                        progressDialogFinal.dismiss();
                        Toast.makeText(getApplication(), "Intenta finalizar el viaje una ves más", Toast.LENGTH_SHORT).show();
                        sendTrackin = true;

                    } catch (IllegalArgumentException e) {

                    }

                }
            }, "FINISHED");

        }
    }

    /**
     * Feeds the map from mLocationSource instead of the platform provider. Without either location
     * permission it returns before turning on the my-location layer, so activate is never called
     * and mLocationListener ignores every location.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        UiSettings mUiSettings = mMap.getUiSettings();
        mUiSettings.setAllGesturesEnabled(true);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setLocationSource(mLocationSource);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }


        mMap.setMyLocationEnabled(true);

    }

    /**
     * Route replies from RoutesController open navigation to the pickup, with the same zero check
     * and store fallback as go_travel_.
     */
    @Override
    public void onRouteResponse(GMapsResponse response) {
        if ((Double.parseDouble(globalsession.GetInitialLat()) == 0 || Double.parseDouble(globalsession.GetInitialLong()) == 0)) {
            return;
        }

        try {

            String uri = "geo:" + Double.parseDouble(globalsession.GetInitialLong()) + "," + Double.parseDouble(globalsession.GetInitialLat()) + "?q=" + Double.parseDouble(globalsession.GetInitialLat()) + "," + Double.parseDouble(globalsession.GetInitialLong());
            GoOnlineActivity.this.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));

        } catch (ActivityNotFoundException ex) {
            GoOnlineActivity.this.startActivity(new Intent(
                    android.content.Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=com.waze")));
        }
    }

    public void endTravel() {
        // Sends the last point stored by sendNewLocation as a closing report through
        // getRouteOffline. The stored strings must parse as numbers; otherwise parseDouble throws
        // before anything is sent.
        TrackerNewModel gMapsRequest = new TrackerNewModel();
        gMapsRequest.driverId = globalsession.GetId();
        gMapsRequest.operadorId = globalsession.GetIdChofer();
        gMapsRequest.arrayPosition = new TrackerArrayPositionModel();
        List<Double> coordenas = new ArrayList<>();
        coordenas.add(Double.parseDouble(globalsession.GetVarSetLat()));
        coordenas.add(Double.parseDouble(globalsession.GetVarSetLong()));
        coordenas.add(Double.parseDouble(String.valueOf(System.currentTimeMillis())));
        List<List<Double>> coordenas_return = new ArrayList<>();
        coordenas_return.add(coordenas);
        gMapsRequest.arrayPosition.coordenadas = coordenas_return;
        Tacker.getRouteOffline(gMapsRequest);
    }

    /**
     * Takes the wake lock again, marks the screen as visible and clears send_tracker. On the first
     * resume with a pending offer or an active ride in the session, it opens a recovery spinner
     * that the next tracker reply closes. Otherwise, while Inicitilze_travel is true, it checks
     * that GPS is on.
     */
    @Override
    protected void onResume() {
        super.onResume();

        wakelock.acquire();
        send_tracker = false;
        getIntent().removeExtra("GoOnlineActivity");
        globalsession.SetDetectScreen(1);

        // A non-empty stored name means an offer arrived and was neither accepted nor cleared.
        if (OkWindow == false && globalsession.GetFullName().toString().length() > 0) {
            Inicitilze_travel = false;
            recuperando_travel = true;
            OkWindow = true;
            progressDialogRecuperando = new ProgressDialog(GoOnlineActivity.this);
            progressDialogRecuperando.setMax(100);
            progressDialogRecuperando.setMessage("Por favor espere. . .");
            progressDialogRecuperando.setTitle("Recuperando viaje");
            progressDialogRecuperando.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogRecuperando.setCancelable(false);
            progressDialogRecuperando.setCanceledOnTouchOutside(false);
            progressDialogRecuperando.show();
        } else if (OkWindow == false && (globalsession.GetStatusTravelkill().equals("RIDE_PROCESS") || globalsession.GetStatusTravelkill().equals("FINISHED") || globalsession.GetStatusTravelkill().equals("INITTRAVEL"))) {
            Inicitilze_travel = false;
            recuperando_travel = true;
            OkWindow = true;
            progressDialogRecuperando = new ProgressDialog(GoOnlineActivity.this);
            progressDialogRecuperando.setMax(100);
            progressDialogRecuperando.setMessage("Por favor espere. . .");
            progressDialogRecuperando.setTitle("Recuperando viaje");
            progressDialogRecuperando.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogRecuperando.setCancelable(false);
            progressDialogRecuperando.setCanceledOnTouchOutside(false);
            progressDialogRecuperando.show();

        } else if (Inicitilze_travel) {


            // With GPS off, the dialog closes this screen whichever button is pressed.
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                buildAlertMessageNoGps();
            } else {
                Inicitilze_travel = true;
                progressDialogRecuperando = new ProgressDialog(GoOnlineActivity.this);
                progressDialogRecuperando.setMax(100);
                progressDialogRecuperando.setMessage("Ubicando. . .");
                progressDialogRecuperando.setTitle("");
                progressDialogRecuperando.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialogRecuperando.setCancelable(false);
                progressDialogRecuperando.setCanceledOnTouchOutside(false);


            }
        }
    }


    private void buildAlertMessageNoGps() {
        // The dialog cannot be dismissed any other way. Both buttons set detect-screen to 0 and
        // close the screen, and "Si" also opens the location settings.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Tu GPS esta desactivado," + "¿Quieres habilitarlo?")
                .setCancelable(false).setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {


                globalsession.SetDetectScreen(0);
                GoOnlineActivity.this.finish();
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();


                        globalsession.SetDetectScreen(0);
                        GoOnlineActivity.this.finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A general tracker reply. When update is true, the next tick is posted 2 s later.
     * initTrackerNed posts it too, and the removeCallbacks calls keep only one copy pending.
     */
    @Override
    public void onTrackerResponse(DriverTrackerResponse response, boolean update) {
        initTrackerNed(update);
        if (update) {
            customHandler.removeCallbacks(updateTimerThread);
            customHandler.postDelayed(updateTimerThread, 2000);
        }
    }

    /**
     * Shared first step of the tracker reply handlers. It reopens the request gate, stops further
     * recovery dialogs, clears send_tracker, posts the next tick when update is true, refreshes
     * the car icon and closes the recovery spinner.
     */
    public void initTrackerNed(boolean update) {
        sendTrackin = true;
        OkWindow = true;
        send_tracker = false;

        if (update) {
            customHandler.removeCallbacks(updateTimerThread);
            customHandler.postDelayed(updateTimerThread, 2000);
        }

        try {
            // carMarker is still null before the first point is drawn; the catch covers that case.
            carMarker.setIcon(BitmapDescriptorFactory.fromBitmap(smallMarkerCarro));
        } catch (Exception e) {

        }

        try {
            if (progressDialogRecuperando != null) {
                progressDialogRecuperando.dismiss();

            }
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * A failed request reopens the gate and always posts the next tick, so the reporting loop
     * keeps running through network errors.
     */
    @Override
    public void onError(String error) {
        try {
            sendTrackin = true;
            send_tracker = false;
            customHandler.removeCallbacks(updateTimerThread);
            customHandler.postDelayed(updateTimerThread, 2000);
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Handles a new ride offer. Only the first offer is handled until OnTravel is cleared. It
     * stores the rider data, wakes the device, relaunches this screen if the app is in the
     * background, alerts with flash, sound and vibration as the settings allow, shows distance and
     * time, and sets DRIVER_GET_NOTIFIED.
     */
    @Override
    public void onTrackerResponseClientRequest(DriverTrackerResponse response, boolean update) {
        initTrackerNed(update);

        content_status.setVisibility(View.GONE);
        if (progressDialogAccept != null) {
            progressDialogAccept.dismiss();
        }
        if (progressDialogInit != null) {
            progressDialogInit.dismiss();
        }
        if (progressDialogCancel != null) {
            progressDialogCancel.dismiss();
        }
        // Duplicate offers arriving while one is shown still close the spinners above but change
        // nothing else.
        if (OnTravel) {
            return;
        }
        OnTravel = true;
        // The request's rider, places and phone, which the panel and the ride steps read back
        globalsession.SetFullName(response.fullname);
        // Concatenating with "" turns a missing value into the text "null", which the address
        // reads later check for.
        globalsession.SetPhoneRide(response.telephone + "");
        globalsession.SetInitialLat(response.initial_lat + "");
        globalsession.SetInitialLong(response.initial_long + "");
        globalsession.SetFinalLat(response.destination_lat + "");
        globalsession.SetFianlLong(response.destination_long + "");
        globalsession.SetAdressInitial(response.client_current_location + "");
        globalsession.SetAdressFinal(response.client_destination + "");

        DebugUtils.riseAndShine(this);

        // Relaunching with a cleared task brings this screen to the front. The new instance finds
        // the stored name in onResume and shows the recovery spinner.
        if (Utils.isAppIsInBackground(getApplication())) {
            new Intent(getApplicationContext(), LoginActivity.class);
            globalsession.SetAcceptTravel(true);
            Intent intent = new Intent(GoOnlineActivity.this, GoOnlineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            GoOnlineActivity.this.startActivity(intent);
        }

        // Each alert runs only when the driver has allowed it in the session settings.
        if (globalsession.GetPermissionLight()) {
            Utils.detect_hour_and_flash(this, globalsession);
        }
        if (globalsession.GetPermissionSound()) {
            try {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                audioManager.setStreamMute(AudioManager.STREAM_RING, false);
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, 7, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_ALLOW_RINGER_MODES);
            } catch (Exception e) {

            }
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                final Ringtone ringtoneSound = RingtoneManager.getRingtone(getApplicationContext(), notification);
                setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
                if (ringtoneSound != null) {
                    ringtoneSound.play();
                    // The notification tone is stopped 5 s after it starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ringtoneSound.stop();
                        }
                    }, 5000);
                }
            } catch (RuntimeException ex) {

            }
        }
        if (globalsession.GetPermissionVibrate()) {

            // Vibrates once for 500 ms.
            Vibrator v = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
        }

        NameUserTravel.setText(globalsession.GetFullName());
        NameAddres.setText("Ubicación del usuario: \n" + globalsession.GetAdressInitial());
        try {

            // Straight-line distance from locationGPS_now to the pickup in km, with 2.9 min per km
            // as the time: 3.2 km gives 9.28 min before Utils.redondearDecimales(…, 2). With no
            // driver point yet, the NullPointerException lands in the catch and both fields show
            // the fallback text.
            Location locationA = new Location("");
            locationA.setLatitude(locationGPS_now.getLatitude());
            locationA.setLongitude(locationGPS_now.getLongitude());

            Location locationB = new Location("");
            locationB.setLatitude(Double.parseDouble(globalsession.GetInitialLat()));
            locationB.setLongitude(Double.parseDouble(globalsession.GetInitialLong()));

            float distance = locationA.distanceTo(locationB) / 1000;
            float time = distance * Float.parseFloat("2.9");
            time_travel.setText(Utils.redondearDecimales(Double.parseDouble(String.valueOf(time)), 2) + " min.");
            double distance_ = Utils.redondearDecimales(Double.parseDouble(String.valueOf(distance)), 2);
            distance_km.setText(String.valueOf(distance_) + " Km.");
        } catch (Exception e) {
            distance_km.setText("No se pudo calcular");
            time_travel.setText("No se pudo calcular");
        }
        nueServicio.setVisibility(View.VISIBLE);
        // The sound plays only when entering DRIVER_GET_NOTIFIED, not again while that state
        // holds.
        if (!(StatusTracker.equals("DRIVER_GET_NOTIFIED"))) {
            player.start();
        }
        // While this state holds, the ticks leave the flash on and goOffline refuses to run.
        StatusTracker = ("DRIVER_GET_NOTIFIED");

        globalsession.SetStatusTracker("DRIVER_GET_NOTIFIED");

    }

    /**
     * The rider cancelled: open spinners are closed and EventCancelorFree resets the screen to
     * FREE.
     */
    @Override
    public void onTrackerResponseClientCancel(DriverTrackerResponse response, boolean update) {
        initTrackerNed(update);
        if (progressDialogAccept != null) {
            progressDialogAccept.dismiss();
        }
        if (progressDialogInit != null) {
            progressDialogInit.dismiss();
        }
        EventCancelorFree(response, update);
    }

    /**
     * The server says the ride is heading to the pickup. This is also the reply that completes a
     * recovered ride. It shows the ride controls and the pickup marker and closes the recovery
     * dialog.
     */
    @Override
    public void onTrackerResponseInProcess(DriverTrackerResponse response, boolean update) {
        initTrackerNed(update);
        content_status.setVisibility(View.GONE);
        if ((StatusTracker.equals("IN_PROCESS"))) {

        }

        if (progressDialogCancel != null) {
            progressDialogCancel.dismiss();
        }
        if (progressDialogInit != null) {
            progressDialogInit.dismiss();
        }
        Utils.turOffFlaash();
        try {
            // The recovery spinner exists only when onResume opened it, which this flag tracks.
            if (recuperando_travel)
                progressDialogRecuperando.dismiss();
        } catch (Exception e) {

        }
        globalsession.SetStatusTravelkill("RIDE_PROCESS");
        globalsession.SetAcceptTravel(true);
        // Both copies of the state are written, so a relaunch resumes in the pickup step.
        StatusTracker = ("IN_PROCESS");
        globalsession.SetStatusTracker("IN_PROCESS");
        try {
            address.setText(globalsession.GetAdressInitial().equals("null") ? ("") : globalsession.GetAdressInitial());
        } catch (Exception e) {

        }
        finalizarServicio.setVisibility(View.VISIBLE);
        servicioPendiente.setVisibility(View.VISIBLE);
        contentAccept.setVisibility(View.VISIBLE);
        multiple_actions.setVisibility(View.VISIBLE);
        offline_button.setVisibility(View.GONE);
        go_travel.setVisibility(View.VISIBLE);
        nueServicio.setVisibility(View.GONE);

        FullNameTravel.setText(Fullname);
        if (globalsession.GetPhoneRide().length() == 0 || globalsession.GetPhoneRide().toUpperCase().equals("FALSE".toUpperCase())) {
            multiple_actions.setEnabled(false);
        }

        if (Double.parseDouble(globalsession.GetInitialLat()) != 0 && Double.parseDouble(globalsession.GetInitialLong()) != 0) {
            if (carMarkerClient != null) {
                carMarkerClient.setVisible(false);
                carMarkerClient.remove();
                carMarkerClient = null;
            }
            LatLng origins = new LatLng(Double.parseDouble(globalsession.GetInitialLat()), Double.parseDouble(globalsession.GetInitialLong()));
            if ((StatusTracker.equals("IN_PROCESS"))) {
                carMarkerClient = mMap.addMarker(new MarkerOptions().position(origins)

                        .title(globalsession.GetAdressInitial())
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                        .flat(true)
                );
            } else {
                carMarkerClient = mMap.addMarker(new MarkerOptions().position(origins)
                        .title(globalsession.GetAdressFinal())
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                        .flat(true)
                );
            }
        }
        recuperando_travel = false;
    }

    /**
     * The ride has started. It shows the finish label, puts the rider marker at the destination,
     * and stores RIDE_PROCESS along with INITTRAVEL for recovery.
     */
    @Override
    public void onTrackerResponseRideProcess(DriverTrackerResponse response, boolean update) {

        initTrackerNed(update);

        Utils.turOffFlaash();

        content_status.setVisibility(View.GONE);
        if (progressDialogAccept != null) {
            progressDialogAccept.dismiss();
        }
        if (progressDialogCancel != null) {
            progressDialogCancel.dismiss();
        }
        try {
            if (recuperando_travel)
                progressDialogRecuperando.dismiss();
        } catch (Exception e) {

        }

        finalizarServicio.setVisibility(View.GONE);
        recuperando_travel = false;
        // INITTRAVEL is one of the states onResume treats as an active ride.
        globalsession.SetStatusTravelkill("INITTRAVEL");
        StatusTracker = ("RIDE_PROCESS");
        globalsession.SetStatusTracker("RIDE_PROCESS");


        try {
            address.setText(globalsession.GetAdressFinal().equals("null") ? ("") : globalsession.GetAdressFinal());
        } catch (Exception e) {

        }
        servicioPendiente.setText("Finalizar viaje");
        servicioLLegada.setVisibility(View.GONE);

        offline_button.setVisibility(View.VISIBLE);

        servicioPendiente.setVisibility(View.VISIBLE);
        contentAccept.setVisibility(View.VISIBLE);
        multiple_actions.setVisibility(View.VISIBLE);
        offline_button.setVisibility(View.GONE);
        go_travel.setVisibility(View.GONE);
        FullNameTravel.setText(Fullname);


        if (globalsession.GetPhoneRide().length() == 0 || globalsession.GetPhoneRide().toUpperCase().equals("FALSE".toUpperCase())) {
            multiple_actions.setEnabled(false);
        }
        if (Double.parseDouble(globalsession.GetInitialLat()) != 0 && Double.parseDouble(globalsession.GetInitialLong()) != 0) {
            if (carMarkerClient != null) {
                carMarkerClient.setVisible(false);
                carMarkerClient.remove();
                carMarkerClient = null;
            }
            // The marker goes to the destination. StatusTracker was set to RIDE_PROCESS above, so
            // the else branch titles it with the destination address.
            LatLng origins = new LatLng(Double.parseDouble(globalsession.GetFianlLat()), Double.parseDouble(globalsession.GetFianlLong()));
            if ((StatusTracker.equals("IN_PROCESS"))) {
                carMarkerClient = mMap.addMarker(new MarkerOptions().position(origins)
                        .title(globalsession.GetAdressInitial())
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                        .flat(true)
                );
            } else {
                carMarkerClient = mMap.addMarker(new MarkerOptions().position(origins)
                        .title(globalsession.GetAdressFinal())
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                        .flat(true)
                );
            }
        }

        go_travel.setVisibility(View.VISIBLE);
        nueServicio.setVisibility(View.GONE);
        StatusTracker = ("RIDE_PROCESS");
        globalsession.SetStatusTracker("RIDE_PROCESS");
        servicioPendiente.setVisibility(View.VISIBLE);
        servicioPendiente.setText("Finalizar viaje");
        servicioLLegada.setVisibility(View.GONE);
        if ((OkWindow == false && Double.parseDouble(globalsession.GetFianlLat()) != 0 && Double.parseDouble(globalsession.GetFianlLong()) != 0)) {
            OkWindow = true;
            LatLng fianl_point = new LatLng(Double.parseDouble(globalsession.GetFianlLat()), Double.parseDouble(globalsession.GetFianlLong()));
            if (carMarkerClient != null) {
                carMarkerClient.setPosition(fianl_point);
            }

        }


    }

    /**
     * The server says the driver is free: the ride is reset and any accept or start spinner is
     * closed.
     */
    @Override
    public void onTrackerResponseFree(DriverTrackerResponse response, boolean update) {
        initTrackerNed(update);

        EventCancelorFree(response, update);
        if (progressDialogAccept != null) {
            progressDialogAccept.dismiss();
        }
        if (progressDialogInit != null) {
            progressDialogInit.dismiss();
        }

    }

    /**
     * Handled like onTrackerResponseFree: full reset and any accept or start spinner closed.
     */
    @Override
    public void onTrackerResponseFreeCustomerNow(DriverTrackerResponse response, boolean update) {
        initTrackerNed(update);
        EventCancelorFree(response, update);
        if (progressDialogAccept != null) {
            progressDialogAccept.dismiss();
        }
        if (progressDialogInit != null) {
            progressDialogInit.dismiss();
        }
    }

    /**
     * Full return to FREE for the cancel and free replies. It closes the cancel-reason and
     * cancel-progress dialogs, turns off the flash, clears the stored rider and ride flags, resets
     * the arrival and skip counters, removes the rider marker and restores the idle buttons.
     */
    public void EventCancelorFree(DriverTrackerResponse response, boolean update) {
        content_status.setVisibility(View.GONE);
        IntentosLLegada = 0;
        Utils.turOffFlaash();
        try {
            // ad_option is assigned right after builder_canceled in modal_canceled, so the builder
            // check also guards the dialog.
            if (builder_canceled != null && ad_option.isShowing()) {
                ad_option.dismiss();
            }
        } catch (Exception e) {

        }
        if (progressDialogCancel != null) {
            progressDialogCancel.dismiss();
        }

        recuperando_travel = false;

        globalsession.SetStartTravel(true);
        globalsession.SetAcceptTravel(true);
        // Clearing the stored name stops onResume from reopening the offer.
        globalsession.SetFullName("");
        globalsession.SetStatusTravelkill("");
        nueServicio.setVisibility(View.GONE);
        globalsession.SetVarRIDE_DETAILS("0");
        if (carMarkerClient != null) {
            carMarkerClient.setVisible(false);
            carMarkerClient.setVisible(false);
            carMarkerClient.remove();
            carMarkerClient = null;
        }
        band_initializa = 0;
        StatusTracker = ("FREE");
        globalsession.SetStatusTracker("FREE");
        OnTravel = false;
        offline_button.setVisibility(View.VISIBLE);
        globalsession.SetStartTravel(true);
        globalsession.SetAcceptTravel(true);
        contentAccept.setVisibility(View.GONE);
        multiple_actions.setVisibility(View.GONE);
        finalizarServicio.setVisibility(View.GONE);
        servicioPendiente.setVisibility(View.GONE);
        servicioPendiente.setText("Iniciar viaje");
        servicioLLegada.setVisibility(View.VISIBLE);
        go_travel.setVisibility(View.GONE);
        globalsession.SetStatusTravelkill("FREE");
        globalsession.SetVarRIDE_DETAILS("0");

        if (carMarkerClient != null) {
            carMarkerClient.setVisible(false);
            carMarkerClient.remove();
            carMarkerClient = null;
        }

        OnTravel = false;
    }


    /**
     * The server closed the session. The last stored point is read first, then
     * globalsession.CloseSession runs and the point is sent three times. SplashActivity starts in
     * a new cleared task and the process is killed.
     */
    @Override
    public void onCloseSession() {
        TrackerNewModel gMapsRequest = new TrackerNewModel();
        gMapsRequest.driverId = globalsession.GetId();
        gMapsRequest.operadorId = globalsession.GetIdChofer();
        gMapsRequest.arrayPosition = new TrackerArrayPositionModel();
        List<Double> coordenas = new ArrayList<>();
        coordenas.add(Double.parseDouble(globalsession.GetVarSetLat()));
        coordenas.add(Double.parseDouble(globalsession.GetVarSetLong()));
        coordenas.add(Double.parseDouble(String.valueOf(System.currentTimeMillis())));
        List<List<Double>> coordenas_return = new ArrayList<>();
        coordenas_return.add(coordenas);
        gMapsRequest.arrayPosition.coordenadas = coordenas_return;
        globalsession.CloseSession();
        Tacker.getRoute(gMapsRequest);
        Tacker.getRoute(gMapsRequest);
        Tacker.getRoute(gMapsRequest);
        // The activity is started before the process is killed, so the driver lands on the splash
        // screen.
        Intent mIntent = new Intent(this, SplashActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Once Play Services connects, the last known location places the car marker and the Kalman
     * updates start. This runs again on every reconnect.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        setLocationPosition(null);
        initTrakingMap();

    }

    /**
     * Reconnects at once; onConnected then repeats the setup.
     */
    @Override
    public void onConnectionSuspended(int i) {
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Does nothing with its fixes: it only warms up the provider. Being one listener, each new
     * request replaces the last one, and onDestroy removes it.
     */
    private com.google.android.gms.location.LocationListener fusedLocationListener = new com.google.android.gms.location.LocationListener() {


        @Override
        public void onLocationChanged(Location location) {

        }
    };

    /**
     * Refreshes locationGPS from the fused last location, draws the car marker at locationGPS_now
     * and recenters the camera on every call. Without permission it asks for it. A
     * NullPointerException, such as mMap being null before onMapReady, is caught.
     */
    public void setLocationPosition(View view) {
        try {
            LocationRequest locationRequest;
            locationRequest = new LocationRequest();
            // High-accuracy updates every 1 s, at most every 0.5 s, used only to obtain a first
            // last-known location.
            locationRequest.setInterval(1000);
            locationRequest.setFastestInterval(500);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_REQUEST_CODE);

            } else {

                Location locationServices = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                // With no last location yet, updates are requested if the client is connected;
                // otherwise it connects, and the updates are requested on a later call.
                if (locationServices == null) {

                    if (googleApiClient.isConnected()) {
                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, fusedLocationListener);
                    } else {

                        googleApiClient.connect();
                    }

                } else {
                    // locationGPS_now is seeded from here only once; after that only the Kalman
                    // listener moves it, while locationGPS always takes the newest fused value.
                    if (locationGPS_now == null) {
                        locationGPS_now = locationServices;
                        locationGPS = locationServices;
                    } else {
                        locationGPS = locationServices;
                    }

                }
            }
            // With no point at all yet, the marker and camera are left as they are.
            if (locationGPS_now != null) {

                LatLng location = new LatLng(locationGPS_now.getLatitude(), locationGPS_now.getLongitude());
                posicionActual = new LatLng(locationGPS_now.getLatitude(), locationGPS_now.getLongitude());
                if (carMarker == null) {


                    carMarker = mMap.addMarker(new MarkerOptions().position(location)
                            .title("Posición Actual")
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerCarro))
                            .flat(true));
                } else {
                    carMarker.setIcon(BitmapDescriptorFactory.fromBitmap(smallMarkerCarro));
                    carMarker.setPosition(location);
                }
                mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(18), 2000, null);
            }
        } catch (NullPointerException e) {

        }
    }


    /**
     * Sends the current point, or if there is none yet, retries the tick in 2 s.
     */
    public void setLocation(View view) {
        if (locationGPS_now != null) {
            sendNewLocation(locationGPS_now, true);
        } else {
            customHandler.removeCallbacks(updateTimerThread);
            customHandler.postDelayed(updateTimerThread, 2000);
        }
    }

    /**
     * Builds a single-point position report and stores the point in the session. sendTrackin
     * allows one request at a time: it is cleared here and set again when the reply or error
     * arrives. While it is blocked, polling is rescheduled when update is true.
     */
    public void sendNewLocation(Location location, boolean update) {
        try {
            // The first report closes progressDialogRecuperando once while Inicitilze_travel is
            // set, then clears the flag so later reports skip this step.
            if (progressDialogRecuperando != null && Inicitilze_travel) {
                Inicitilze_travel = false;
                progressDialogRecuperando.dismiss();
            }
        } catch (Exception e) {

        }
        try {
            TrackerNewModel gMapsRequest = new TrackerNewModel();
            gMapsRequest.driverId = globalsession.GetId();
            gMapsRequest.operadorId = globalsession.GetIdChofer();
            gMapsRequest.arrayPosition = new TrackerArrayPositionModel();
            List<Double> coordenas = new ArrayList<>();
            coordenas.add(location.getLatitude());
            coordenas.add(location.getLongitude());
            coordenas.add(Double.parseDouble(String.valueOf(System.currentTimeMillis())));
            List<List<Double>> coordenas_return = new ArrayList<>();
            coordenas_return.add(coordenas);
            gMapsRequest.arrayPosition.coordenadas = coordenas_return;

            // Stored as text for endTravel and onCloseSession, even when the gate below holds the
            // request back.
            globalsession.SetVarSetLat(location.getLatitude() + "");
            globalsession.SetVarSetLong(location.getLongitude() + "");
            send_tracker = true;
            // Example: tick A sends and clears sendTrackin, and tick B 2 s later finds the gate
            // closed, sends nothing and reposts. When A's reply reopens the gate, the following
            // tick sends again.
            if (sendTrackin) {
                sendTrackin = false;
                if (update) {
                    Tacker.getRoute(gMapsRequest);
                } else {
                    Tacker.getRouteNoCallback(gMapsRequest);
                }
            } else {

                if (update) {
                    customHandler.removeCallbacks(updateTimerThread);
                    customHandler.postDelayed(updateTimerThread, 2000);
                }
            }

            // Shows the no-connection banner when the ping check fails. This touches views, which
            // is why getPosition hands setLocation to the UI thread.
            if (!(ConnectionUtils.isConnectedPing(this))) {
                content_message.setVisibility(View.VISIBLE);
            } else {
                content_message.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Shared offline message used by every action that needs the network.
     */
    public void ViewMessage() {
        Alerts.showConfirmMessage(this, "No hay una conexión a internet, por tal motivo no podras realizar ninguna acción.");
    }

    /**
     * Single-choice dialog with the first reason preselected. Aceptar reads the checked position
     * from the list and passes the matching text from the same array resource to api_canceled.
     */
    public void modal_canceled() {
        mSelectedItems = getResources().getStringArray(R.array.array_option_canceled);
        builder_canceled = new AlertDialog.Builder(this);
        builder_canceled.setCancelable(false);
        builder_canceled.setTitle("Motivo de cancelación")
                .setSingleChoiceItems(R.array.array_option_canceled, 0, null)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Position 0 is preselected, so a press without a new choice still yields
                        // a valid index.
                        int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        api_canceled(mSelectedItems[position]);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder_canceled.create();
        ad_option = builder_canceled.show();
    }

    /**
     * Sends the same CANCELED request as apiRechazado, with the reason the driver picked and
     * cancel wording; success resets to FREE and sends the closing report.
     */
    public void api_canceled(String message) {

        progressDialogCancel = new ProgressDialog(GoOnlineActivity.this);
        progressDialogCancel.setMax(100);
        progressDialogCancel.setMessage("Cancelando. . .");
        progressDialogCancel.setTitle("Cancelando viaje");
        progressDialogCancel.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialogCancel.setCancelable(false);
        progressDialogCancel.setCanceledOnTouchOutside(false);
        progressDialogCancel.show();

        Tacker.CanceledTravel(message, globalsession.GetIdRequestRide(), new OnFinishTravel() {
            @Override
            public void onRouteResponse(DriverTracker response) {
                Utils.turOffFlaash();
                if (progressDialogCancel != null)
                    try {
                        progressDialogCancel.dismiss();
                    } catch (Exception e) {

                    }
                globalsession.SetFullName("");
                nueServicio.setVisibility(View.GONE);
                StatusTracker = ("FREE");
                globalsession.SetStatusTracker("FREE");
                OnTravel = false;
                offline_button.setVisibility(View.VISIBLE);
                globalsession.SetStartTravel(true);
                globalsession.SetAcceptTravel(true);
                contentAccept.setVisibility(View.GONE);
                multiple_actions.setVisibility(View.GONE);
                finalizarServicio.setVisibility(View.GONE);
                servicioPendiente.setVisibility(View.GONE);
                go_travel.setVisibility(View.GONE);
                servicioPendiente.setText("Iniciar viaje");
                servicioLLegada.setVisibility(View.VISIBLE);
                globalsession.SetStatusTravelkill("FREE");
                globalsession.SetVarRIDE_DETAILS("0");

                if (carMarkerClient != null) {
                    carMarkerClient.setVisible(false);
                    carMarkerClient.remove();
                    carMarkerClient = null;
                }
                Toast.makeText(getApplication(), "El viaje fue cancelado", Toast.LENGTH_SHORT).show();
                endTravel();
            }

            @Override
            public void onError(String error) {
                try {
                    progressDialogCancel.dismiss();
                    Toast.makeText(getApplication(), "Intenta cancelar el viaje una ves más", Toast.LENGTH_SHORT).show();

                } catch (IllegalArgumentException e) {

                }
            }
        }, "CANCELED");
    }

    @Override
    public void onNoCustomer() {

    }


    /**
     * Starts the Kalman-filtered GPS updates that drive mLocationListener, then clears the 5 s
     * throttle timer. This is called on each Play Services connect, so a reconnect stops the last
     * manager's updates and creates a new manager.
     */
    public void initTrakingMap() {
        if (mKalmanLocationManager != null) {
            mKalmanLocationManager.removeUpdates();
        }
        // Inicializa el KalmanLocationManager
        mKalmanLocationManager = new KalmanLocationManager(this);

        // Solicita las actualizaciones de ubicación
        mKalmanLocationManager.requestLocationUpdates(KalmanLocationManager.UseProvider.GPS, FILTER_TIME,
                GPS_TIME, NET_TIME, mLocationListener, true);
        // goOffline reads this field to tell whether tracking has started.
        locationListener = mLocationListener;


        // Restarts the 5 s window, so the first location from the new manager opens it.
        timeLongSendTracking = null;
    }


    /**
     * Start of the 5 s window in mLocationListener, in epoch milliseconds. Null means the next
     * location opens a new window.
     */
    private Long timeLongSendTracking = null;

    public void setNotification() {

    }
}
