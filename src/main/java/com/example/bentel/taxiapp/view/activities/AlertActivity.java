/*
 * Alert screen opened from a notification whose "json" extra holds a NotificationAlertModel. It
 * shows the sender's name and reverse-geocoded address and draws this device's position on a map.
 * Positions come from the fused last-known location when the Google client connects, or from fused
 * updates if none is known. A Kalman-filtered stream feeds the map's location layer and saves
 * coordinates to Globalsession. A Handler runnable first runs 10 s after setLocation and then
 * every 1200 ms, placing the car marker once both a map and a position exist. onDestroy stops the
 * runnable and the Kalman updates, then disconnects the client.
 */
package com.example.bentel.taxiapp.view.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.background.library.gps.KalmanLocationManager;
import com.example.bentel.taxiapp.model.NotificationAlertModel;
import com.example.bentel.taxiapp.presenter.callback.SosCallback;
import com.example.bentel.taxiapp.presenter.implementations.SosPresenter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

public class AlertActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, SosCallback
        , OnMapReadyCallback {

    NotificationAlertModel notificationAlertModel;
    private GoogleApiClient googleApiClient;

    TextView act_user_name_travel_1;

    TextView act_address_travel;

    RelativeLayout content_alert;

    /**
     * Created at construction, so it posts to that thread's looper, and updateTimerThread can
     * touch the map from there.
     */
    private Handler customHandler = new Handler();

    /**
     * Latest fix from getLastLocation or the Kalman listener. It stays null until the first fix,
     * and the timer skips work while it is null.
     */
    Location locationGPS_now = null;
    private SosPresenter SosPresenter;
    private final int PERMISSION_LOCATION_REQUEST_CODE = 45;
    private GoogleMap mMap = null;
    /**
     * Each marker is added at most once, because every add is guarded by carMarker == null.
     */
    Marker carMarker;
    Marker carMarkerClient;
    Bitmap smallMarkerCarro;
    Bitmap smallMarkerUser;
    Globalsession globalsession;
    private KalmanLocationManager mKalmanLocationManager;
    /**
     * Set by the map through mLocationSource.activate and cleared on deactivate. Kalman fixes are
     * forwarded only while it is non-null.
     */
    private LocationSource.OnLocationChangedListener mOnLocationChangedListener;

    /**
     * Millisecond intervals given to the Kalman manager in the order filter, GPS, network: 200,
     * 1000 and 5000.
     */
    private static final long NET_TIME = 5 * 1000;
    private static final long GPS_TIME = 1000;
    private static final long FILTER_TIME = 200;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        ButterKnife.bind(this);

        // The intent must carry a "json" extra whose lat and lon parse as doubles, because later
        // lines parse them without checking.
        String json = getIntent().getExtras().getString("json");
        notificationAlertModel = new Gson().fromJson(json, NotificationAlertModel.class);
        smallMarkerCarro = Utils.getBitmapCar(AlertActivity.this);
        smallMarkerUser = Utils.getBitmapUserAlert(AlertActivity.this);

        SosPresenter = new SosPresenter(this, this);
        globalsession = new Globalsession(this);


        try {
            // If the map fragment is absent, the exception is swallowed and mMap stays null, and
            // the null checks in the marker code then skip all map work.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }catch (NullPointerException e){

        }

        // The connection is asynchronous. onConnected later runs setLocation and starts Kalman
        // tracking.
        initGoogleClient();

        act_user_name_travel_1.setText(notificationAlertModel.nombre);
        // Geocoding runs synchronously here, inside onCreate, before the screen is shown.
        act_address_travel.setText(getCompleteAddressString(Double.parseDouble(notificationAlertModel.lat),Double.parseDouble(notificationAlertModel.lon) ));
    }

    /**
     * Asks for at most one result and joins its address lines, each followed by a newline, so two
     * lines "A" and "B" give "A\nB\n". A null result, an empty list whose get(0) throws, or an I/O
     * error all return "".
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(AlertActivity.this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }

    public void act_maps_travel(){
        try {
            // The same coordinates are used as both the centre and the query. For example, lat
            // "19.40" and lon "-99.1" give "geo:19.4,-99.1?q=19.4,-99.1", because parsing
            // normalises the numbers.
            String uri = "geo:" + Double.parseDouble(notificationAlertModel.lat)+","+Double.parseDouble(notificationAlertModel.lon) + "?q=" + Double.parseDouble(notificationAlertModel.lat)+","+Double.parseDouble(notificationAlertModel.lon);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }catch (ActivityNotFoundException ex){
            // Used only when no installed app handles geo URIs. A second ActivityNotFoundException
            // from this intent is not caught.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
        }
    }

    public void act_acept_sos(){
        content_alert.setVisibility(View.GONE);
    }

    /**
     * Starts SplashActivity in a fresh task with the old task cleared, and then ends the current
     * process.
     */
    public void act_finish_travel(){
        Intent intent = new Intent(AlertActivity.this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /***************************************************************************************/
    //Location Services

    private void initGoogleClient() {
        // The activity receives connect and failure events for the LocationServices API.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        final UiSettings uiSettings = mMap.getUiSettings();

        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        mMap.setMapType(1);


        // The custom source is installed before the permission check, so once the my-location
        // layer is enabled the map calls activate and receives the Kalman fixes. Without either
        // location permission the method returns and the layer stays off.
        mMap.setLocationSource(mLocationSource);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Tries the last known location first, then starts filtered tracking, and both steps rely
        // on the client being connected.
        setLocation(null);
        initTrakingMap();
    }

    /**
     * Each call creates a new manager that delivers GPS-based filtered fixes to mLocationListener.
     */
    public void initTrakingMap(){
        mKalmanLocationManager = new KalmanLocationManager(this);
        mKalmanLocationManager.requestLocationUpdates(KalmanLocationManager.UseProvider.GPS, FILTER_TIME, GPS_TIME, NET_TIME, mLocationListener, true);
    }


    /**
     * Places the car marker once when the map and a fix both exist, then animates the zoom to
     * level 18 over 2000 ms. It always reposts itself 1200 ms later, removing any pending copy
     * first so only one is queued, and keeps running until onDestroy removes it.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {

            if (carMarker == null && mMap != null && locationGPS_now != null) {
                LatLng latLng = new LatLng(locationGPS_now.getLatitude(), locationGPS_now.getLongitude());
                carMarker = mMap.addMarker(new MarkerOptions().position(latLng).title("Posición Actual").draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerCarro)).flat(true));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(18.0f), 2000, null);
            }
            customHandler.removeCallbacks(updateTimerThread);
            customHandler.postDelayed(updateTimerThread, 1200);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the runnable would keep reposting itself after the activity is gone.
        customHandler.removeCallbacks(updateTimerThread);
        if (mKalmanLocationManager != null) {
            mKalmanLocationManager.removeUpdates();
        }
        // googleApiClient is always assigned in onCreate, so it is non-null here.
        googleApiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onSuccesSos() {

    }

    public void onAceptSosClick(View view) {

    }

    @Override
    public void onErrorSos(String error) {

    }

    public void act_content_whatsapp_travel(){
    }


    /**
     * Lets the map's my-location layer take positions from the Kalman stream instead of its own
     * provider.
     */
    private LocationSource mLocationSource = new LocationSource() {
        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            mOnLocationChangedListener = onLocationChangedListener;
        }

        @Override
        public void deactivate() {
            mOnLocationChangedListener = null;
        }
    };

    /**
     * Accepts only fixes whose provider is "kalman", and only while the map's listener is active.
     * It pushes each fix to the map, stores the latitude and longitude as strings (for example
     * 19.4326 becomes "19.4326"), and updates locationGPS_now for the timer.
     */
    private android.location.LocationListener mLocationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            String provider = "kalman";
            if (location.getProvider().equals(provider) && mOnLocationChangedListener != null) {
                mOnLocationChangedListener.onLocationChanged(location);
                if (location != null){

                    globalsession.SetVarSetLat(String.valueOf(location.getLatitude()));
                    globalsession.SetVarSetLong(String.valueOf(location.getLongitude()));

                    locationGPS_now = location;

                }
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Asks for fused updates every 5000 ms at high accuracy, but only when no last location
     * exists, and those updates go to this activity's onLocationChanged. Without permission it
     * asks for both location permissions and still schedules the timer.
     */
    public void setLocation(View view) {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        Location location = null;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_LOCATION_REQUEST_CODE);
        } else {
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            /* En caso de que si reciba location*/
            if (location != null) {
                locationGPS_now = location;
                if (carMarker == null && mMap != null) {
                    LatLng latLng = new LatLng(locationGPS_now.getLatitude(), locationGPS_now.getLongitude());
                    carMarker = mMap.addMarker(new MarkerOptions().position(latLng).title("Posición Actual").draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerCarro)).flat(true));
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(18.0f), 2000, null);

                    // The second marker is placed at the same LatLng as the car marker, not at the
                    // coordinates from the notification.
                    carMarkerClient = mMap.addMarker(new MarkerOptions().position(latLng).title("Posición Amigo").draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser)).flat(true));
                }
            } else {
                /* En caso de que si no reciba location*/
                if (googleApiClient.isConnected()) {
                    /* Inicia el requerimiento automatico de ubicación*/
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
                } else {
                    /* En caso de que no exista conexión a google vuelva a realizar el intento*/
                    googleApiClient.connect();
                }
            }
        }

        // Every path ends here. Removing pending runs first keeps a single runnable queued and
        // restarts its 10000 ms delay on each call.
        customHandler.removeCallbacks(updateTimerThread);
        customHandler.postDelayed(updateTimerThread, 10000);
    }
}
