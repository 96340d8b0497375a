/*
 * Runs the driver's screen for one active trip. It shows the trip from Globalsession and lets the
 * driver call, text or navigate to the customer, report arrival, and start, finish or cancel the
 * trip through TrackerPresenter. Tracker callbacks update the session status strings and move to
 * other screens. A status of "IN_PROCESS" selects the initial address and coordinates, and any
 * other status selects the final ones. Positions come from the fused API's last fix and from
 * Kalman-filtered updates stored in locationGPS_now, which a Handler runnable posts and draws 5
 * seconds after each reschedule. endServiceOk makes the finish and cancel paths leave the screen
 * only once.
 */
package com.example.bentel.taxiapp.view.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.background.library.gps.KalmanLocationManager;
import com.example.bentel.taxiapp.background.task.LocationListenerService;
import com.example.bentel.taxiapp.model.DriverTracker;
import com.example.bentel.taxiapp.model.DriverTrackerResponse;
import com.example.bentel.taxiapp.presenter.callback.OnFinishTravel;
import com.example.bentel.taxiapp.presenter.callback.OnTrackerResponse;
import com.example.bentel.taxiapp.presenter.callback.SosCallback;
import com.example.bentel.taxiapp.presenter.implementations.MessagesPresenter;
import com.example.bentel.taxiapp.presenter.implementations.SosPresenter;
import com.example.bentel.taxiapp.presenter.implementations.TrackerPresenter;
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

import java.io.IOException;

/**
 * The activity implements the tracker, Google API connection, map-ready and SOS callback
 * interfaces itself. Each presenter and client is built with this, so all their results arrive in
 * the methods below on this instance.
 */
public class MainTravelActivity extends AppCompatActivity implements OnTrackerResponse, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback, SosCallback {

    /**
     * Latest driver position. It is null until setLocation gets a last known fix or the Kalman
     * listener delivers a filtered one. It is read by the timer, the arrival button and
     * draweRouteCPV.
     */
    Location locationGPS_now = null;
    private GoogleApiClient googleApiClient;
    /**
     * Passed to requestPermissions in setLocation to tag the location permission request.
     */
    private final int PERMISSION_LOCATION_REQUEST_CODE = 45;

    /**
     * Created during construction on the main thread, so updateTimerThread runs on the UI thread
     * and can touch the map and its markers.
     */
    private Handler customHandler = new Handler();

    /**
     * These views are null until ButterKnife.bind runs in onCreate, so no method that touches them
     * may run before that.
     */
    @BindView(R.id.act_ride_title_tv) TextView titleServiceTextView;
    @BindView(R.id.address_travel_tv) TextView addressTravelTextView;
    @BindView(R.id.user_name_travel_tv) TextView userNameTravelTextView;
    @BindView(R.id.user_name_travel_tv1) TextView userName1TravelTextView;
    @BindView(R.id.act_price_travel) TextView actPriceTravel;
    @BindView(R.id.content_talk_message_user_ll) LinearLayout contentCallMsgLinearLayout;
    /**
     * Overlay menu of contact and navigation actions. While it is VISIBLE, the cancel, start,
     * arrival and finish handlers ignore taps.
     */
    @BindView(R.id.content_clock_rl) RelativeLayout contentClockButtonRelativelayout;
    @BindView(R.id.content_clock_ll) LinearLayout content_clock_LinearLayout;
    @BindView(R.id.content_finish_ll) LinearLayout contentFinishLinearLayout;
    @BindView(R.id.content_travel_ll) LinearLayout contentInitLinearLayout;
    @BindView(R.id.cancel_ll) LinearLayout cancelLinearLayout;
    @BindView(R.id.button_finish_travel) Button finishButton;
    @BindView(R.id.button_init_travel) Button initButton;
    @BindView(R.id.button_llege) Button llegueButton;


    Globalsession globalsession;
    Bitmap smallMarkerCarro;
    Bitmap smallMarkerUser;
    /**
     * Presenter for every trip request. It is built with this as the OnTrackerResponse receiver,
     * so its results come back through the onTrackerResponse* methods.
     */
    TrackerPresenter Tacker;
    private GoogleMap mMap = null;


    /**
     * Built in initTrakingMap once the Google client connects. It stays null if that never
     * happens, which onDestroy checks.
     */
    private KalmanLocationManager mKalmanLocationManager;
    /**
     * Set only while the map has activated mLocationSource. The Kalman listener updates state only
     * while this is non-null.
     */
    private LocationSource.OnLocationChangedListener mOnLocationChangedListener;
    /**
     * Delays in milliseconds passed to the Kalman manager in the order FILTER_TIME, GPS_TIME,
     * NET_TIME.
     */
    private static final long NET_TIME = 5000;
    private static final long GPS_TIME = 1000;
    private static final long FILTER_TIME = 200;

    private SosPresenter SosPresenter;
    MessagesPresenter messagesPresenter;

    ProgressDialog progressDialogCancel = null;
    ProgressDialog progressDialogInit = null;

    /**
     * player plays the trip-accepted sound when the screen opens in IN_PROCESS; playerCancel plays
     * the cancellation sound.
     */
    private MediaPlayer player, playerCancel;
    float volume=90;

    ProgressDialog progressDialogFinal = null;
    /**
     * Number of arrival reports sent so far. onLlegeTravelClick caps it at 2.
     */
    public int IntentosLLegada = 0;
    /**
     * Turns true once a finish or cancel has started navigation. After that, later tracker
     * callbacks do not start MainMenuActivity again, and a second finish response is ignored.
     */
    public boolean endServiceOk = false;

    /**
     * The driver's own marker. It is created once, only when mMap is non-null, and moved after
     * that by the timer.
     */
    Marker carMarker;
    /**
     * Marker for the pickup or destination point. It is removed and recreated whenever the trip
     * moves to the ride stage.
     */
    Marker carMarkerClient;

    public boolean showCustomerNew = false;
    public int showCustomerCountNew = 0;

    /* ================== Lifecycle ================== */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound and both players prepared before setDataonScreen, because that
        // method writes to the views and may call player.start().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_travel);
        ButterKnife.bind(this);

        /* ================== ACTION BAR ================== */

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The flag is cleared here and set back to true in onDestroy, so it is false exactly while
        // this screen exists.
        LocationListenerService.isTrackingData = false;
        // Both players use the alarm stream and are prepared synchronously, so start() can play
        // them later without waiting. An IOException is swallowed and leaves that player
        // unprepared.
        playerCancel = new MediaPlayer();
        playerCancel.setAudioStreamType(AudioManager.STREAM_ALARM);
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.cancel_travel);
        try {
            playerCancel.setLooping(false);
            playerCancel.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            playerCancel.setVolume(volume,volume);
            playerCancel.prepare();
        } catch (IOException e) {

        }

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        // The same descriptor variable is reused for the second raw resource.
        afd = getResources().openRawResourceFd(R.raw.viaje_aceptado);
        try {
            player.setLooping(false);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setVolume(volume,volume);
            player.prepare();
        } catch (IOException e) {

        }
        globalsession = new Globalsession(this);
        // Records which screen is showing: 2 here, 3 when moving to the service-end screen, 1 when
        // returning to the menu.
        globalsession.SetDetectScreen(2);


        smallMarkerCarro = Utils.getBitmapCar(this);
        smallMarkerUser = Utils.getBitmapUser(this);
        try {
            // If the map fragment is absent, the NullPointerException is swallowed. getMapAsync is
            // then never called and mMap stays null, so every marker step is skipped.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } catch (NullPointerException e) {

        }
        // Tacker must exist before initGoogleClient. Connecting leads to onConnected, then
        // setLocation, then sendNewLocation, which calls Tacker.
        Tacker = new TrackerPresenter(this, this);
        setTitle("");
        setDataonScreen();
        initGoogleClient();
        SosPresenter = new SosPresenter(this,this);
        messagesPresenter = new MessagesPresenter(this,null);
    }

    /**
     * Fills the header from the session and picks the start or finish panel from the status. An
     * empty price hides the price label; otherwise it shows as "$ " plus the stored text.
     */
    public void setDataonScreen(){
        titleServiceTextView.setText(globalsession.GetNameVehicle());
        userNameTravelTextView.setText(globalsession.GetFullName());
        userName1TravelTextView.setText(globalsession.GetFullName());
        if(!globalsession.GetPriceTravel().isEmpty()){
            actPriceTravel.setVisibility(View.VISIBLE);
            actPriceTravel.setText("$ "+globalsession.GetPriceTravel());
        }else{
            actPriceTravel.setVisibility(View.GONE);
        }

        // The constant is compared first so a null status falls to the else branch instead of
        // throwing. In the else branch, cancel is made INVISIBLE rather than GONE, so it keeps its
        // layout space.
        if ("IN_PROCESS".equals(globalsession.GetStatusTracker())) {
            addressTravelTextView.setText(globalsession.GetAdressInitial());
            contentFinishLinearLayout.setVisibility(View.GONE);
            contentInitLinearLayout.setVisibility(View.VISIBLE);
            player.start();
        } else {
            addressTravelTextView.setText(globalsession.GetAdressFinal());
            contentFinishLinearLayout.setVisibility(View.VISIBLE);
            contentInitLinearLayout.setVisibility(View.GONE);
            cancelLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /** Disable navigation **/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK and HOME never reach the superclass, so the default back handling does not start
        // from this screen. All other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationListenerService.isTrackingData = true;
        // The timed update, the location updates and the sounds end with the screen; a sound still
        // playing is released once it ends.
        customHandler.removeCallbacks(updateTimerThread);
        // Fused-location updates can only be removed through a connected client, so removal is
        // skipped when the client is not connected.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
        if (mKalmanLocationManager != null) {
            mKalmanLocationManager.removeUpdates();
        }
        Utils.releaseWhenDone(player, playerCancel);
    }

    /*==================== Buttons On cliks===================*/

    //Talk user
    @OnClick(R.id.content_talk_user_ll) public void onCallUserPhoneClick(View v) {
        try {
        if(globalsession.GetPhoneRide().length() == 0 || globalsession.GetPhoneRide().toUpperCase().equals("FALSE".toUpperCase())){
            Toast.makeText(getApplication(), "Error al enlazar la llamada. (Número inválido)", Toast.LENGTH_SHORT).show();
            return;
        }
        Utils.callActionPhone(this, globalsession.GetPhoneRide());
        }catch(android.content.ActivityNotFoundException ex){
            Toast.makeText(getApplication(), "Error al enlazar la llamada.", Toast.LENGTH_SHORT).show();
    }
    contentCallMsgLinearLayout.setVisibility(View.GONE);

}

    //Message user
    @OnClick(R.id.content_msg_user_ll) public void onMessageUserPhoneClick(View v){
        contentClockButtonRelativelayout.setVisibility(View.GONE);

        if(globalsession.GetPhoneRide().length() == 0 || globalsession.GetPhoneRide().toUpperCase().equals("FALSE".toUpperCase())){
            Toast.makeText(getApplication(), "Error al enlazar SMS", Toast.LENGTH_SHORT).show();
            return;
        }
        String smsUser = globalsession.GetPhoneRide();
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:"+smsUser));
        smsIntent.putExtra("sms_body","");
        startActivity(smsIntent);

        contentCallMsgLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Second entry point for calling; it reuses the phone handler so both views behave the same.
     */
    @OnClick(R.id.content_call_user_ll) public void onCallUserClick(View v) {
        onCallUserPhoneClick(v);
    }

    //Waze
    @OnClick(R.id.content_ca_ll) public void onWazeOpen(View v) {

        contentClockButtonRelativelayout.setVisibility(View.GONE);
        if(globalsession.GetStatusTracker().equals("IN_PROCESS")) {
            if(Double.parseDouble(globalsession.GetInitialLat()) != 0 && Double.parseDouble(globalsession.GetInitialLong()) != 0){

                try {
                    String urlW = "waze://?ll=" + (Double.parseDouble(globalsession.GetInitialLat())) + "," + (Double.parseDouble(globalsession.GetInitialLong())) + "&navigate=yes";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlW)));
                } catch (android.content.ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                }

            }
        } else {
            if(Double.parseDouble(globalsession.GetFianlLat()) != 0 && Double.parseDouble(globalsession.GetFianlLong()) != 0){
                try
                {
                    String urlW = "waze://?ll=" +  (Double.parseDouble(globalsession.GetFianlLat())) + "," + (Double.parseDouble(globalsession.GetFianlLong())) + "&navigate=yes";
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(urlW)));
                }
                catch(android.content.ActivityNotFoundException ex)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.waze")));
                }
            }
        }


    }

    /**
     * Builds a geo URI that uses the same point as both the map center and the query, e.g.
     * geo:19.4,-99.1?q=19.4,-99.1, so the maps app drops a pin there. As in onWazeOpen, a 0
     * coordinate means no action, and a missing handler opens the store page.
     */
    @OnClick(R.id.content_gm_ll) public void onMapsClick(View v) {
        contentClockButtonRelativelayout.setVisibility(View.GONE);
        if(globalsession.GetStatusTracker().equals("IN_PROCESS")){
            if(Double.parseDouble(globalsession.GetInitialLat()) != 0 && Double.parseDouble(globalsession.GetInitialLong()) != 0) {
                try {
                    String uri = "geo:" + (Double.parseDouble(globalsession.GetInitialLat())) + "," + (Double.parseDouble(globalsession.GetInitialLong()
                    )) + "?q=" + (Double.parseDouble(globalsession.GetInitialLat())) + "," + (Double.parseDouble(globalsession.GetInitialLong()));
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                } catch (android.content.ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                }
            }
        }else{
            if(Double.parseDouble(globalsession.GetFianlLat()) != 0 && Double.parseDouble(globalsession.GetFianlLong()) != 0){
                try
                {
                    String uri = "geo:"+(Double.parseDouble(globalsession.GetFianlLat()))+"," + ( Double.parseDouble(globalsession.GetFianlLong()))+ "?q="+ ( Double.parseDouble(globalsession.GetFianlLat()))+","+(Double.parseDouble(globalsession.GetFianlLong()));
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(uri)));
                }
                catch(android.content.ActivityNotFoundException ex)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.waze")));
                }
            }
        }
    }

    //whatsapp client
    @OnClick(R.id.content_ms_ll) public void onWhatsappClick(View v) {
        contentClockButtonRelativelayout.setVisibility(View.GONE);
        if(globalsession.GetPhoneRide().length() == 0 || globalsession.GetPhoneRide().toUpperCase().equals("FALSE".toUpperCase())){
            Toast.makeText(getApplication(), "Error al enlazar whatsapp", Toast.LENGTH_SHORT).show();
            return;
        }
        Utils.whatsapp(this, "521"+globalsession.GetPhoneRide());
    }

    //show buttons to menu
    @OnClick(R.id.content_clock_ll) public void onContentClockClick(View v) {
        if(contentClockButtonRelativelayout.getVisibility() == View.GONE){
            contentClockButtonRelativelayout.setVisibility(View.VISIBLE);
        }else{
            contentClockButtonRelativelayout.setVisibility(View.GONE);
        }
    }


    //cancel travel
    @OnClick(R.id.cancel_ll) public void onCancelClick(View v){
        // Cancelling is only offered while the menu overlay is closed.
        if(contentClockButtonRelativelayout.getVisibility() == View.GONE) {
            modal_canceled();
        }
    }

    //init new travel
    @OnClick(R.id.button_init_travel) public void onInitTravelClick(View v){
        // The spinner cannot be dismissed by the user; only the success or error callback below
        // closes it.
        if(contentClockButtonRelativelayout.getVisibility() == View.GONE) {
            progressDialogInit = new ProgressDialog(this);
            progressDialogInit.setMax(100);
            progressDialogInit.setMessage("Iniciando. . .");
            progressDialogInit.setTitle("Iniciando viaje");
            progressDialogInit.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogInit.setCancelable(false);
            progressDialogInit.setCanceledOnTouchOutside(false);
            progressDialogInit.show();
            // On success, the screen switches to the ride stage. It shows the finish panel, hides
            // cancel, stores INITTRAVEL / RIDE_PROCESS, shows the final address (a literal "null"
            // shows as empty) and replaces the client marker with one at the destination.
            Tacker.IniciarViaje(new OnFinishTravel() {
                @Override
                public void onRouteResponse(DriverTracker route) {
                    contentFinishLinearLayout.setVisibility(View.VISIBLE);
                    contentInitLinearLayout.setVisibility(View.GONE);
                    globalsession.SetStartTravel(false);
                    cancelLinearLayout.setVisibility(View.INVISIBLE);
                    globalsession.SetStatusTravelkill("INITTRAVEL");
                    globalsession.SetStatusTracker("RIDE_PROCESS");
                    addressTravelTextView.setText(globalsession.GetAdressFinal().equals("null") ? "" : globalsession.GetAdressFinal());
                    if(progressDialogInit != null){
                        progressDialogInit.dismiss();
                    }
                    try {
                        // Any exception from parsing the coordinates or from a null mMap is
                        // swallowed, which leaves the old marker already removed and no new one
                        // added.
                        if(Double.parseDouble(globalsession.GetFianlLat()) != 0 && Double.parseDouble(globalsession.GetFianlLong()) != 0)
                        {
                            LatLng puntoA = new LatLng(Double.parseDouble(globalsession.GetFianlLat()),
                                    Double.parseDouble(globalsession.GetFianlLong()));

                            if (carMarkerClient != null) {
                                carMarkerClient.setVisible(false);
                                carMarkerClient.remove();
                                carMarkerClient = null;
                            }

                            // The status was just set to RIDE_PROCESS, so this picks the
                            // final-address title unless the session reports otherwise.
                            if(globalsession.GetStatusTracker().equals("IN_PROCESS"))
                            {
                                carMarkerClient = mMap.addMarker(new MarkerOptions()
                                        .position(puntoA)
                                        .title(globalsession.GetAdressInitial())
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                                        .flat(true));
                            }else{
                                carMarkerClient = mMap.addMarker(new MarkerOptions()
                                        .position(puntoA)
                                        .title(globalsession.GetAdressFinal())
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                                        .flat(true));
                            }
                        }
                    }catch (Exception e){}
                }

                @Override
                public void onError(String Error) {
                    // Dismissing a dialog whose window is no longer attached throws
                    // IllegalArgumentException. That is swallowed here, and the toast is skipped
                    // with it.
                    try {
                        if(progressDialogInit != null){
                            progressDialogInit.dismiss();
                        }
                        Toast.makeText(getApplication(), "Intenta iniciar el viaje una ves más "+Error, Toast.LENGTH_SHORT).show();
                    }catch(IllegalArgumentException e){
                    }
                }
            });
        }
    }

    //arrived at pickup
    @OnClick(R.id.button_llege) public void onLlegeTravelClick(){
        // Sends at most two arrival reports, each carrying locationGPS_now, which may still be
        // null. First tap: count 1, button stays. Second tap: count 2, button hides. Later taps do
        // nothing.
        if(contentClockButtonRelativelayout.getVisibility() == View.GONE) {
            if(IntentosLLegada < 2){
                IntentosLLegada++;
                Tacker.setLLegada(locationGPS_now);

                if(IntentosLLegada == 2){
                    llegueButton.setVisibility(View.GONE);
                }
            }
        }
    }


    //finish travel
    @OnClick(R.id.button_finish_travel) public void onFinishTravelClick(View v){
    // The trip ends only through the confirmation listener. That listener shows a non-cancellable
    // spinner and then calls FinalizarViaje.
    if(contentClockButtonRelativelayout.getVisibility() == View.GONE) {
        Alerts.confirmCancel(this, "¿Deseas finalizar el viaje?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialogFinal = new ProgressDialog(MainTravelActivity.this);
                progressDialogFinal.setMax(100);
                progressDialogFinal.setMessage("Finalizando. . .");
                progressDialogFinal.setTitle("Finalizando viaje");
                progressDialogFinal.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialogFinal.setCancelable(false);
                progressDialogFinal.setCanceledOnTouchOutside(false);
                progressDialogFinal.show();
                Tacker.FinalizarViaje(new OnFinishTravel() {
                    @Override
                    public void onRouteResponse(DriverTracker route) {
                        // Only the first successful response acts. It sets endServiceOk before
                        // anything else, so a repeated callback or a later tracker callback cannot
                        // start a second navigation.
                        if(!endServiceOk) {
                            endServiceOk = true;
                            try {
                                progressDialogFinal.dismiss();
                            } catch (IllegalArgumentException e) {
                            }
                            // Status passes through FINISHED to CALIFICATIONCLIENT. Screen 3 is
                            // recorded before ServiceEndActivity opens.
                            globalsession.SetStatusTravelkill("FINISHED");
                            globalsession.SetStatusTracker("FREE");
                            globalsession.SetStartTravel(true);
                            globalsession.SetAcceptTravel(true);

                            if (carMarkerClient != null) {
                                carMarkerClient.setVisible(false);
                                carMarkerClient.remove();
                                carMarkerClient = null;
                            }
                            globalsession.SetStatusTravelkill("CALIFICATIONCLIENT");
                            globalsession.SetDetectScreen(3);

                            Intent intent = new Intent(getApplication(), ServiceEndActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // The finished route is serialized once with Gson. The same JSON is
                            // stored in the session and passed as the "DataTravel" extra, and the
                            // clear-task flags leave ServiceEndActivity as the only screen.
                            Gson gson = new Gson();
                            String json = gson.toJson(route);
                            globalsession.SetEndService(json);
                            intent.putExtra("DataTravel", json);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(String Error) {
                        try {
                            progressDialogFinal.dismiss();
                            Toast.makeText(getApplication(), "Intenta finalizar el viaje una ves más "+Error, Toast.LENGTH_SHORT).show();
                        }catch(IllegalArgumentException e){
                        }

                    }
                });
            }
        }, false);
    }
}

    /*==================== CLIENT GOOGLE API  ===================*/
    private void initGoogleClient(){
        // connect() is asynchronous: onConnected or onConnectionFailed is called later, and
        // location work starts only from onConnected.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if(googleApiClient != null){
            googleApiClient.connect();
        }
    }

    /**
     * Removing before posting keeps at most one pending run. The runnable does not reschedule
     * itself; it runs again only when a tracker callback or setLocation posts it.
     */
    public void getTracking(){
        customHandler.removeCallbacks(updateTimerThread);
        customHandler.postDelayed(updateTimerThread, 5000);
    }

    /*================== Tracking Service Callback ================*/
    @Override public void onTrackerResponse(DriverTrackerResponse driverTrackerResponse, boolean update) {
        // Each plain tracker response or error schedules the next position post 5 seconds later.
        getTracking();
    }

    @Override public void onError(String Error) {
        getTracking();
    }

    /**
     * Returns to the menu unless a finish or cancel has already navigated. It does not set
     * endServiceOk itself.
     */
    @Override public void onTrackerResponseClientRequest(DriverTrackerResponse driverTrackerResponse, boolean update) {
            globalsession.SetDetectScreen(1);
            if(!endServiceOk) {
                Intent intent = new Intent(this, MainMenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
    }

    /**
     * Handles both a server-side cancel and the success path of api_canceled, which passes null.
     * It plays the cancel sound, resets the trip fields in the session and records screen 1.
     * Setting endServiceOk before starting MainMenuActivity makes it navigate only once.
     */
    @Override public void onTrackerResponseClientCancel(DriverTrackerResponse driverTrackerResponse, boolean update) {
        if (progressDialogCancel != null) {
            try {
                progressDialogCancel.dismiss();
            } catch (Exception ex) {

            }
        }
        playerCancel.start();
        globalsession.SetFullName("");
        globalsession.SetStatusTracker("FREE");
        globalsession.SetStartTravel(true);
        globalsession.SetAcceptTravel(true);
        globalsession.SetStatusTravelkill("FREE");
        globalsession.SetVarRIDE_DETAILS("0");
        globalsession.SetDetectScreen(1);

        globalsession.SetDetectScreen(1);
        if(!endServiceOk) {
            endServiceOk = true;
            Intent intent = new Intent(this, MainMenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Updates the session to the pickup stage and reschedules the timer, without changing any
     * views.
     */
    @Override public void onTrackerResponseInProcess(DriverTrackerResponse driverTrackerResponse, boolean update) {
        globalsession.SetStatusTravelkill("RIDE_PROCESS");
        globalsession.SetStatusTracker("IN_PROCESS");
        getTracking();
    }


    /**
     * Same switch to the ride stage as the success path of onInitTravelClick, used when the
     * tracker reports the ride already under way. It also reschedules the timer.
     */
    @Override public void onTrackerResponseRideProcess(DriverTrackerResponse driverTrackerResponse, boolean update) {
        getTracking();
        contentFinishLinearLayout.setVisibility(View.VISIBLE);
        contentInitLinearLayout.setVisibility(View.GONE);
        globalsession.SetStatusTravelkill("INITTRAVEL");
        globalsession.SetStatusTracker("RIDE_PROCESS");
        addressTravelTextView.setText(globalsession.GetAdressFinal().equals("null") ? "" : globalsession.GetAdressFinal());
        if(progressDialogInit != null){
            progressDialogInit.dismiss();
        }
        try {
        if(Double.parseDouble(globalsession.GetFianlLat()) != 0 && Double.parseDouble(globalsession.GetFianlLong()) != 0)
        {
            LatLng puntoA = new LatLng(Double.parseDouble(globalsession.GetFianlLat()),
                    Double.parseDouble(globalsession.GetFianlLong()));

            if (carMarkerClient != null) {
                carMarkerClient.setVisible(false);
                carMarkerClient.remove();
                carMarkerClient = null;
            }

            if(globalsession.GetStatusTracker().equals("IN_PROCESS"))
            {
                carMarkerClient = mMap.addMarker(new MarkerOptions()
                        .position(puntoA)
                        .title(globalsession.GetAdressInitial())
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                        .flat(true));
            }else{
                carMarkerClient = mMap.addMarker(new MarkerOptions()
                        .position(puntoA)
                        .title(globalsession.GetAdressFinal())
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                        .flat(true));
            }
        }
        }catch (Exception e){}
    }

    /**
     * Like onCloseSession: frees the session and returns to the menu unless a finish or cancel
     * already navigated.
     */
    @Override public void onTrackerResponseFree(DriverTrackerResponse driverTrackerResponse, boolean update) {
        globalsession.SetStatusTracker("FREE");
        globalsession.SetDetectScreen(1);
        if(!endServiceOk) {
            Intent intent = new Intent(this, MainMenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Goes to ListTravelInitActivity without checking endServiceOk, so it navigates even after a
     * finish or cancel.
     */
    @Override public void onTrackerResponseFreeCustomerNow(DriverTrackerResponse driverTrackerResponse, boolean update){
        globalsession.SetStatusTracker("FREE");
        globalsession.SetDetectScreen(1);
        Intent intent = new Intent(this, ListTravelInitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override public void onCloseSession() {
        globalsession.SetStatusTracker("FREE");
        globalsession.SetDetectScreen(1);
        if(!endServiceOk) {
            Intent intent = new Intent(this, MainMenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }


    /*======================= Location Callback =======================*/
    @Override public void onConnected(@Nullable Bundle bundle) {
        setLocation(null);
        this.initTrakingMap();
    }

    @Override public void onConnectionSuspended(int i) {
    }

    @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Without either location permission, it only requests them and, with no fix yet, schedules
     * the timer. With permission, a last known fix becomes locationGPS_now. With no such fix, it
     * asks for fused updates every 10 s (fastest 5 s), or reconnects if the client is down.
     */
    public void setLocation(View v) {

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        //validations location
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //request permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_REQUEST_CODE);
        } else {
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if(location == null){
                //request update location
                if (googleApiClient.isConnected()) {
                    // These fused updates go to onLocationChanged below, which leaves all state
                    // unchanged.
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                } else {
                    googleApiClient.connect();
                }
            }else{
                locationGPS_now = location;
            }
        }

        // With a fix, the first call adds the car marker (only if the map is ready), centers on it
        // and animates to zoom 18 over 2000 ms. It then posts the position. Without a fix, it
        // retries through the timer after 5 s.
        if(locationGPS_now != null){
            // first time, add current position marker
            if(carMarker == null) {
                if(mMap != null){
                    LatLng posicionActual = new LatLng(locationGPS_now.getLatitude(),
                            locationGPS_now.getLongitude());

                    carMarker = mMap.addMarker(new MarkerOptions()
                            .position(posicionActual)
                            .title("Posición Actual")
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerCarro))
                            .flat(true));

                    mMap.moveCamera(CameraUpdateFactory.newLatLng(posicionActual));
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(18), 2000, null);
                }
            }
            sendNewLocation(locationGPS_now);
            draweRouteCPV();
        }else{
            customHandler.removeCallbacks(updateTimerThread);
            customHandler.postDelayed(updateTimerThread, 5000);
        }
    }

    /**
     * Every position sent to the tracker goes through this method.
     */
    public void sendNewLocation(Location location){
        Tacker.setTrackerLocationFalse(location);
    }

    public void initTrakingMap(){
        mKalmanLocationManager = new KalmanLocationManager(this);
        // Uses the GPS provider with the FILTER_TIME, GPS_TIME and NET_TIME delays. Filtered fixes
        // arrive in mLocationListener.
        mKalmanLocationManager.requestLocationUpdates(KalmanLocationManager.UseProvider.GPS, FILTER_TIME, GPS_TIME, NET_TIME, mLocationListener, true);
    }

    @Override public void onLocationChanged(Location location) {

    }

    /* Map Logic*/
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Hides the compass, zoom and my-location controls and makes mLocationSource the map's
        // position feed.
        mMap = googleMap;
        UiSettings mapSettings;
        mapSettings = mMap.getUiSettings();
        mapSettings.setAllGesturesEnabled(true);
        mapSettings.setCompassEnabled(false);
        mapSettings.setZoomControlsEnabled(false);
        mapSettings.setMyLocationButtonEnabled(false);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setLocationSource(mLocationSource);

        // Without location permission, it returns before enabling the my-location layer. The
        // status-based panel, address and client marker are then left to setDataonScreen and the
        // trip callbacks.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);

        LatLng puntoA;
        // Places the client marker at the pickup while IN_PROCESS, otherwise at the destination.
        // The session coordinate strings are parsed here without a fallback.
        if("IN_PROCESS".equals(globalsession.GetStatusTracker())) {
            addressTravelTextView.setText(globalsession.GetAdressInitial());
            contentFinishLinearLayout.setVisibility(View.GONE);
            contentInitLinearLayout.setVisibility(View.VISIBLE);
            puntoA = new LatLng(Double.parseDouble(globalsession.GetInitialLat()),
                                Double.parseDouble(globalsession.GetInitialLong()));

            carMarkerClient = mMap.addMarker(new MarkerOptions()
                    .position(puntoA)
                    .title(globalsession.GetAdressInitial())
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                    .flat(true));
        } else {
            addressTravelTextView.setText(globalsession.GetAdressFinal());
            contentFinishLinearLayout.setVisibility(View.VISIBLE);
            contentInitLinearLayout.setVisibility(View.GONE);
            puntoA = new LatLng(Double.parseDouble(globalsession.GetFianlLat()),
                                Double.parseDouble(globalsession.GetFianlLong()));

            carMarkerClient = mMap.addMarker(new MarkerOptions()
                    .position(puntoA)
                    .title(globalsession.GetAdressFinal())
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                    .flat(true));
        }
    }


    /**
     * Posts the stored position to the tracker, then draws it. The first run with a ready map adds
     * the car marker. Later runs move it, and each run recenters and animates to zoom 18 over 2000
     * ms. With no position, nothing happens.
     */
    private Runnable updateTimerThread = new Runnable() {
        @Override public void run() {
            if(locationGPS_now != null) {
                sendNewLocation(locationGPS_now);
            }
            // no position yet, nothing to draw
            if(locationGPS_now == null) {
                return;
            }
            if(carMarker == null) {
                //first time add marker current position
                if(mMap != null){
                    LatLng posicionActual = new LatLng(locationGPS_now.getLatitude(),
                            locationGPS_now.getLongitude());

                    carMarker = mMap.addMarker(new MarkerOptions()
                            .position(posicionActual)
                            .title("Posición Actual")
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerCarro))
                            .flat(true));

                    mMap.moveCamera(CameraUpdateFactory.newLatLng(posicionActual));
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(18), 2000, null);
                }
            }else{
                // carMarker is only created inside an mMap != null check, so a non-null marker
                // means the map exists here.
                LatLng posicionActual = new LatLng(locationGPS_now.getLatitude(),
                        locationGPS_now.getLongitude());
                carMarker.setPosition(posicionActual);

                mMap.moveCamera(CameraUpdateFactory.newLatLng(posicionActual));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(18), 2000, null);
            }
        }
    };

    //filtered location updates
    private android.location.LocationListener mLocationListener = new android.location.LocationListener() {
        public void onLocationChanged(Location location) {
            // Only fixes whose provider is "kalman" are used; raw fixes from the manager are
            // ignored.
            if (location.getProvider().equals("kalman")) {
                // The fix is stored only while the map has activated mLocationSource. If the map
                // never activates it, locationGPS_now changes only through setLocation.
                if (mOnLocationChangedListener != null) {
                    mOnLocationChangedListener.onLocationChanged(location);
                    if(location!=null){
                            locationGPS_now = location;
                            // Adds the car marker on the first stored fix without moving the
                            // camera; the next timer run centers the map.
                            if (carMarker==null) {
                                // first time, add current position marker
                                if(mMap != null){
                                    LatLng posicionActual = new LatLng(locationGPS_now.getLatitude(), locationGPS_now.getLongitude());
                                    carMarker = mMap.addMarker(new MarkerOptions()
                                            .position(posicionActual)
                                            .title("Posición Actual")
                                            .draggable(true)
                                            .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerCarro))
                                            .flat(true));
                                }
                            }
                        }
                    }
                }
            }

        public void onStatusChanged(String s, int i, Bundle bundle) {}
        public void onProviderEnabled(String s) {}
        public void onProviderDisabled(String s) {}
    };

    //location source feeding the map
    private LocationSource mLocationSource = new LocationSource() {
        @Override
        public void activate(@NonNull OnLocationChangedListener onLocationChangedListener) {
            mOnLocationChangedListener = onLocationChangedListener;
        }

        @Override
        public void deactivate() {
            mOnLocationChangedListener = null;
        }
    };

    /**
     * Requires locationGPS_now to be non-null; its only caller, setLocation, checks that first.
     * Picks the final coordinates, or the initial ones while IN_PROCESS.
     */
    public void draweRouteCPV() {
        double source_latitude = locationGPS_now.getLatitude();
        double source_longitude = locationGPS_now.getLongitude();
        String destination_latitude = globalsession.GetFianlLat();
        String destination_longitude = globalsession.GetFianlLong();
        if ("IN_PROCESS".equals(globalsession.GetStatusTracker())) {
            destination_latitude = globalsession.GetInitialLat();
            destination_longitude = globalsession.GetInitialLong();
        }


    }

    /**
     * Shows a full-screen dialog with five fixed cancellation reasons and an SOS option. Each
     * reason closes the dialog and passes its text to api_canceled. SOS sends the stored email and
     * password and leaves the dialog open.
     */
    public void modal_canceled()
    {
        final Dialog dialog = new Dialog(this);

        LayoutInflater inflater = getLayoutInflater();
        View dial = inflater.inflate(R.layout.dialog_cancel, null);

        final LinearLayout option1Layout = (LinearLayout) dial.findViewById(R.id.dialog_option_1);
        final LinearLayout option2Layout = (LinearLayout) dial.findViewById(R.id.dialog_option_2);
        final LinearLayout option3Layout = (LinearLayout) dial.findViewById(R.id.dialog_option_3);
        final LinearLayout option4Layout = (LinearLayout) dial.findViewById(R.id.dialog_option_4);
        final LinearLayout option5Layout = (LinearLayout) dial.findViewById(R.id.dialog_option_5);

        final LinearLayout option6Layout = (LinearLayout) dial.findViewById(R.id.act_sos_travel);

        option6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SosPresenter.getSOS(SosPresenter.getGlobalsession().GetEmail(),SosPresenter.getGlobalsession().GetPassword());
            }
        });

        option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                api_canceled("Estoy en viaje");
            }
        });

        option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                api_canceled("No pude encontrar la ubicación");
            }
        });
        option3Layout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                api_canceled("No encontré al cliente");
            }
        });
        option4Layout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                api_canceled("El cliente me pidió cancelar");
            }
        });
        option5Layout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                api_canceled("Más de 4 pasajeros/equipaje en exceso");
            }
        });

        // The window size is set before setContentView and show.
        dialog.getWindow().setLayout(android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.MATCH_PARENT);
        dialog.setContentView(dial);
        dialog.show();
    }

    /**
     * Sends the chosen reason through CancelarViaje behind a non-cancellable spinner. On success,
     * it resets the session, removes the client marker and then reuses
     * onTrackerResponseClientCancel with null. That plays the cancel sound and returns to the menu
     * only once.
     */
    public void api_canceled(String comment)
    {
        progressDialogCancel = new ProgressDialog(this);
        progressDialogCancel.setMax(100);
        progressDialogCancel.setMessage("Cancelando. . .");
        progressDialogCancel.setTitle("Cancelando viaje");
        progressDialogCancel.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialogCancel.setCancelable(false);
        progressDialogCancel.setCanceledOnTouchOutside(false);
        progressDialogCancel.show();
        Tacker.CancelarViaje(comment, new OnFinishTravel() {
            @Override
            public void onRouteResponse(DriverTracker route) {
                if(progressDialogCancel != null){
                    try {
                        progressDialogCancel.dismiss();
                    } catch (Exception ex) {

                    }
                }

                globalsession.SetFullName("");
                globalsession.SetStatusTracker("FREE");
                globalsession.SetStartTravel(true);
                globalsession.SetAcceptTravel(true);
                globalsession.SetStatusTravelkill("FREE");
                globalsession.SetVarRIDE_DETAILS("0");

                if (carMarkerClient != null) {
                    carMarkerClient.setVisible(false);
                    carMarkerClient.remove();
                    carMarkerClient = null;
                }

                Toast.makeText(getApplication(), "El viaje fue cancelado", Toast.LENGTH_SHORT).show();
                globalsession.SetDetectScreen(1);
                onTrackerResponseClientCancel(null,false);
            }

            @Override
            public void onError(String Error) {
                // A dismiss failure from a detached window is swallowed, and the retry toast is
                // skipped with it.
                try {
                    progressDialogCancel.dismiss();
                    Toast.makeText(getApplication(), "Intenta cancelar el viaje una ves más "+Error, Toast.LENGTH_SHORT).show();
                }catch(IllegalArgumentException e){

                }
            }
        });
    }

    @Override
    public void onNoCustomer() {

    }

    /**
     * Same SOS request as the dialog option, using the credentials held by the SOS presenter's
     * session.
     */
    @OnClick(R.id.act_sos_travel) public void onSosTravelClick(){
        SosPresenter.getSOS(SosPresenter.getGlobalsession().GetEmail(),SosPresenter.getGlobalsession().GetPassword());
    }

    @Override
    public void onSuccesSos() {
        // Shown when the SOS request succeeds.
        Alerts.showToastMessage(this, "Se mando correctamente tu posición");
    }

    //Error Sos
    @Override
    public void onErrorSos(String error) {
        // Shows the SOS error text exactly as received.
        Alerts.showToastMessage(this,error);
    }
}
