/*
 * Main driver screen: it hosts the home fragment and navigation drawer, checks session, terms, GPS
 * and permissions on each resume, and keeps a location-reporting loop running. Once the Google API
 * client connects, setLocation sends the last known fix and initTrakingMap starts fused updates
 * into locationCallback. The tracker presenter's replies arrive through the OnTrackerResponse
 * methods, and most of them call getTracking, which posts updateTimerThread again 5 seconds later,
 * so each reply schedules the next send. Ride and status data go into the session object reached
 * through selectVehiclePresenter, which must exist before onResume or any callback runs.
 */
package com.example.bentel.taxiapp.view.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.FirebaseIdService;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.ConnectionUtils;
import com.example.bentel.taxiapp.background.library.DebugUtils;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.background.task.BootReceiver;
import com.example.bentel.taxiapp.background.task.LocationListenerService;
import com.example.bentel.taxiapp.background.ws.WebServices;
import com.example.bentel.taxiapp.model.AsignarVehiculo;
import com.example.bentel.taxiapp.model.DriverTracker;
import com.example.bentel.taxiapp.model.DriverTrackerResponse;
import com.example.bentel.taxiapp.model.ResponseAsignacion;
import com.example.bentel.taxiapp.model.Vehiculos;
import com.example.bentel.taxiapp.model.VehiculosPermi;
import com.example.bentel.taxiapp.presenter.callback.LoginCallback;
import com.example.bentel.taxiapp.presenter.callback.OnFinishTravel;
import com.example.bentel.taxiapp.presenter.callback.OnTrackerResponse;
import com.example.bentel.taxiapp.presenter.callback.SelectVehicleCallback;
import com.example.bentel.taxiapp.presenter.implementations.LoginPresenter;
import com.example.bentel.taxiapp.presenter.implementations.MessagesPresenter;
import com.example.bentel.taxiapp.presenter.implementations.SelectVehiclePresenter;
import com.example.bentel.taxiapp.presenter.implementations.TrackerPresenter;
import com.example.bentel.taxiapp.view.fragments.HomeFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainMenuActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        SelectVehicleCallback, OnTrackerResponse, LoginCallback {

    /**
     * Prepared once in onCreate from a raw resource on the alarm stream without looping, and
     * released in onDestroy.
     */
    private MediaPlayer playerCancel;
    float volume = 90;
    /**
     * True from onCreate until onDestroy; it is public so other code can test whether this screen
     * is alive.
     */
    public boolean active;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Request code for the fine/coarse permission prompt raised by setLocation.
     */
    private final int PERMISSION_LOCATION_REQUEST_CODE = 45;
    /**
     * Request code for the Android 10+ background location prompt raised by requestPermissions.
     */
    private static final int PERMISSION_LOCATION_REQUEST_CODE_BG = 666;
    /**
     * Set only from the last known location in setLocation, while locationGPS_now is also
     * refreshed by locationCallback.
     */
    Location locationGPS;
    private SelectVehiclePresenter selectVehiclePresenter;
    private LoginPresenter loginPresenter;
    TextView mHeadeNameTextView;
    TextView mTitleVehicleTextView;
    private FusedLocationProviderClient mFusedLocationClient;
    TrackerPresenter Tacker;
    /**
     * Counts getTracking calls up to 1, so the free/offline message is shown only on the first
     * tracker reply.
     */
    public int updateStatus = 0;
    /**
     * Created on the main thread in a field initializer, so the tracking runnable and its 5-second
     * reposts run on the UI thread.
     */
    private Handler customHandler = new Handler();
    /**
     * Null until the first fix arrives; the tracking runnable and the ride-distance check both
     * read it.
     */
    Location locationGPS_now = null;

    /**
     * Kept so the tracker callbacks can push turn and in-site state into the home fragment created
     * in onCreate.
     */
    Fragment fragmentHome;

    // Sends the latest known location, or retries every 5 seconds until one is available
    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            if (locationGPS_now != null) {

                sendNewLocation(locationGPS_now);

            } else {
                // Removing before posting keeps only one pending run, so repeated retries never
                // stack up into parallel loops.
                customHandler.removeCallbacks(updateTimerThread);
                customHandler.postDelayed(updateTimerThread, 5 * 1000);
            }

        }

    };
    MessagesPresenter messagesPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // An exception from the platform action bar lookup is swallowed; the support toolbar set
        // above stays in use.
        try {
            getActionBar().hide();
        } catch (Exception ex) {

        }
        this.active = true;
        // Started at every creation of this screen; the service itself handles repeated starts.
        startService(new Intent(this, FirebaseIdService.class));

        playerCancel = new MediaPlayer();
        playerCancel.setAudioStreamType(AudioManager.STREAM_ALARM);

        AssetFileDescriptor descriptorCancel = getResources().openRawResourceFd(R.raw.cancel_travel);
        try {
            playerCancel.setLooping(false);
            // Offset and length are needed because a raw resource is a slice of the packaged file,
            // not a whole file.
            playerCancel.setDataSource(descriptorCancel.getFileDescriptor(), descriptorCancel.getStartOffset(), descriptorCancel.getLength());
            playerCancel.setVolume(volume, volume);
            // Preparing here makes the sound ready to play at once; on IOException the player
            // stays unprepared.
            playerCancel.prepare();
        } catch (IOException e) {
        }

        // These static flags on the location service are reset each time this screen is created,
        // before any tracking starts.
        LocationListenerService.isTrackingData = true;

        LocationListenerService.sendTRaveel = true;
        LocationListenerService.sendInitTravel = false;
        LocationListenerService.sendCancelService = false;

        loginPresenter = new LoginPresenter(this, this);

        // Looked up before initConfigMainMenu, because the free-vehicle reply writes the vehicle
        // title into this view.
        mTitleVehicleTextView = (TextView) findViewById(R.id.act_main_menutitle_vehicle);

        initConfigMainMenu();

        selectVehiclePresenter.getGlobalsession().SetDetectScreen(1);


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The header name is filled lazily on first open, since UpdateDataPartner finds
                // the header view only once it exists.
                UpdateDataPartner();
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The empty-string arguments differ from the nav_home case, which passes the dialog_empty
        // string resource.
        fragmentHome = HomeFragment.newInstance("", "");
        getSupportFragmentManager().
                beginTransaction().replace(R.id.container, fragmentHome).commit();

        // Created before initGoogleClient because onConnected leads to sendNewLocation, which
        // calls this presenter.
        Tacker = new TrackerPresenter(this, this);
        messagesPresenter = new MessagesPresenter(this, null);
        initGoogleClient();


        // Logs in again with the stored email and password so the session is refreshed each time
        // the screen is created.
        loginPresenter.loginLocal(selectVehiclePresenter.getGlobalsession().GetEmail(), selectVehiclePresenter.getGlobalsession().GetPassword());

    }

    /**
     * The tracking loop, the location updates and the cancel sound end with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.active = false;
        customHandler.removeCallbacks(updateTimerThread);
        if (mFusedLocationClient != null) {
            // Stops the continuous updates started by initTrakingMap so the callback no longer
            // writes into a destroyed activity.
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        // The legacy fused API call needs a connected client, so updates registered by setLocation
        // are removed only when connected.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        playerCancel.release();
    }

    public void initConfigMainMenu() {
        // Passing this activity as callback routes onSuccesGetFreeVehicle and
        // onErrorGetFreeVehicle back here.
        selectVehiclePresenter = new SelectVehiclePresenter(this, this);

        selectVehiclePresenter.getFreeVehicle(selectVehiclePresenter.getGlobalsession().GetEmail(), selectVehiclePresenter.getGlobalsession().GetPassword());
    }

    /**
     * Fills the drawer header with the session name with its first letter upper-cased, e.g.
     * "driver" becomes "Driver"; a null name shows "". The text is set only the first time the
     * view is found, later opens skip it.
     */
    public void UpdateDataPartner() {
        if (mHeadeNameTextView == null) {
            mHeadeNameTextView = (TextView) this.findViewById(R.id.act_header_main_name);
            if (mHeadeNameTextView != null) {
                String txt = selectVehiclePresenter.getGlobalsession().GetName() != null ? selectVehiclePresenter.getGlobalsession().GetName().substring(0, 1).toUpperCase() + selectVehiclePresenter.getGlobalsession().GetName().substring(1) : "";
                mHeadeNameTextView.setText(txt);
            }
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Home swaps the fragment in place, the logout item asks for confirmation, and every other
        // item opens its own activity; in all cases the drawer closes at the end.
        switch (item.getItemId()) {
            case R.id.nav_home:
                fragmentManager.
                        beginTransaction().replace(R.id.container, HomeFragment.newInstance(getString(R.string.dialog_empty), getString(R.string.dialog_empty))).commit();
                break;
            case R.id.nav_cuenta:
                Intent go_cuenta = new Intent(this, EstadoCuentaActivity.class);
                startActivity(go_cuenta);
                break;
            case R.id.nav_cuenta_bancarias:
                Intent go_cuenta_bancarias = new Intent(this, CuentasBancariasActivity.class);
                startActivity(go_cuenta_bancarias);
                break;

            case R.id.nav_asignacion:
                Intent go_asignacion = new Intent(this, SelectVehicleActivity.class);
                // The "delete" extra carries the status_no string to the vehicle selection screen.
                go_asignacion.putExtra("delete", getString(R.string.status_no));
                startActivity(go_asignacion);
                break;
            case R.id.nav_history:
                Intent go_registro = new Intent(this, HistorialActivity.class);
                startActivity(go_registro);
                break;
            case R.id.nav_config:
                Intent go_config = new Intent(this, SettingsActivity.class);
                startActivity(go_config);
                break;
            case R.id.nav_config_notification:
                Intent go_config_notification = new Intent(this, SettingsNotification.class);
                startActivity(go_config_notification);
                break;
            case R.id.nav_help:
                Intent go_help = new Intent(this, AboutActivity.class);
                startActivity(go_help);
                break;
            case R.id.nav_referencia:
                Intent go_referencia = new Intent(this, RefPagoActivity.class);
                startActivity(go_referencia);
                break;
            case R.id.nav_mensajes:
                Intent go_mensajes_list = new Intent(this, MessagesActivity.class);
                startActivity(go_mensajes_list);
                break;
            case R.id.nav_salir:
                // Logout first unassigns the vehicle on the server and only clears the session
                // when that succeeds.
                Alerts.showDialogWithCallback(this, R.string.act_login_dialog_logout_app,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A request with today's date and a null vehicle is what this flow
                                // sends to release the driver's current assignment.
                                final AsignarVehiculo asignar = new AsignarVehiculo();
                                asignar.date = Utils.getCurretOnlyDate();
                                asignar.vehiculo = null;
                                try {
                                    // An IllegalArgumentException while showing the progress
                                    // dialog is ignored so the logout request still goes out.
                                    Alerts.showProgressDialog(MainMenuActivity.this, getString(R.string.dialog_close_session));
                                } catch (IllegalArgumentException ex) {
                                }

                                if (ConnectionUtils.isConnected(MainMenuActivity.this)) {
                                    // The password is encrypted with Utils.encriptData before it
                                    // is passed to the web service client, while the email goes as
                                    // stored.
                                    WebServices.apiV4(selectVehiclePresenter.getGlobalsession().GetEmail(), Utils.encriptData(selectVehiclePresenter.getGlobalsession().GetPassword(), MainMenuActivity.this), MainMenuActivity.this).setAsignarVehiculo(asignar).enqueue(new Callback<ResponseAsignacion>() {
                                        @Override
                                        public void onResponse(Call<ResponseAsignacion> call, Response<ResponseAsignacion> response) {
                                            Alerts.stopProgressDialog();

                                            if (response.isSuccessful()) {
                                                try {
                                                    // A null body or status throws a
                                                    // NullPointerException, which the catch below treats
                                                    // as success and also closes the session.
                                                    if (response.body().status.equals(getString(R.string.status_ok)))
                                                        closeSessionDriver();
                                                    else
                                                        Alerts.showToastMessage(MainMenuActivity.this, getString(R.string.dialog_error_close_session));
                                                } catch (NullPointerException ex) {
                                                    closeSessionDriver();
                                                }
                                            } else {
                                                // Non-2xx responses, network failures and no
                                                // connectivity all end the same way: progress
                                                // closed, error toast, session kept.
                                                Alerts.showToastMessage(MainMenuActivity.this, getString(R.string.dialog_error_close_session));
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseAsignacion> call, Throwable t) {
                                            Alerts.stopProgressDialog();
                                            Alerts.showToastMessage(MainMenuActivity.this, getString(R.string.dialog_error_close_session));
                                        }
                                    });
                                } else {
                                    Alerts.stopProgressDialog();
                                    Alerts.showToastMessage(MainMenuActivity.this, getString(R.string.dialog_error_close_session));
                                }

                            }
                        });

                break;

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    //region Methods

    public void startOnline(View view) {

        // Going online is blocked without a connection; the user gets a toast instead of the
        // online screen.
        if (ConnectionUtils.isConnected(this)) {
            Intent go_online = new Intent(this, GoOnlineActivity.class);
            startActivity(go_online);
        } else
            Alerts.showToastMessage(this, getString(R.string.dialog_error_conecction_internet));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // On Android 6+ the app sends the user to the overlay permission settings each resume
        // until canDrawOverlays is true; 123 is the request code.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 123);
        }


        // Terms are shown on top when privacy has not been accepted, but the checks below still
        // run in the same pass.
        if (!selectVehiclePresenter.getGlobalsession().GetPrivacy()) {
            Intent ter = new Intent(this, TermConditionActivity.class);
            startActivity(ter);
        }

        // Without a login the task is cleared and replaced by the login screen; the GPS prompt is
        // only shown to logged-in drivers.
        if (!selectVehiclePresenter.getGlobalsession().Loggin()) {
            Intent go_login = new Intent(this, LoginActivity.class);
            go_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(go_login);
        } else {
            final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                buildAlertMessageNoGps();
            }
        }

        // Refreshes the assigned vehicle title every resume, so changes made on the vehicle
        // selection screen appear on return.
        selectVehiclePresenter.getFreeVehicle(selectVehiclePresenter.getGlobalsession().GetEmail(), selectVehiclePresenter.getGlobalsession().GetPassword());
        //Comprobando por permisos para 10 or +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10+ background location needs its own grant, asked on each resume until
            // given.
            requesLocationBackgroundServicePersmission();
        }

        // If the location service is not running, an alarm 1 ms after now broadcasts to
        // BootReceiver to start it; setAndAllowWhileIdle on Android 6+ lets it fire even while the
        // device is idle.
        if (!Utils.isMyServiceRunning(this, LocationListenerService.class)) {

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            PendingIntent pendingIntentAlarm = setupIntentAlarm();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1, pendingIntentAlarm);
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1, pendingIntentAlarm);
            }


        } else {
            Log.d("TrackingService", "Servicio corriendo");
        }

    }


    public void requesLocationBackgroundServicePersmission() {
        // When already granted nothing happens; otherwise an explanation dialog comes first and
        // the system prompt only after the user confirms it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //This is called if user has acceped the permission before
        } else {
            //This is called when the permission has not been granted yet
            Alerts.confirm(this, "Habilitar la ubicación en segundo plano \nEsta aplicación recopila datos de ubicación en segundo plano para habilitar,\n-Validaciones de viajes cercanos,\n-Posiciones en tiempo real\n-Notificaciones de Viajes", (dialogInterface, i) -> requestPermissions(), false);

        }

    }

    public void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                PERMISSION_LOCATION_REQUEST_CODE_BG);

    }


    /**
     * Request code 1 and the same target make every call return the same broadcast PendingIntent,
     * because extras are not part of PendingIntent matching; FLAG_IMMUTABLE keeps the alarm from
     * changing its extras.
     */
    private PendingIntent setupIntentAlarm() {
        Intent intent = new Intent(this, BootReceiver.class);
        intent.putExtra("ACTION_CODE", 630);
        PendingIntent permIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_IMMUTABLE);
        return permIntent;
    }

    /**
     * Called with a null view from onConnected; the view argument is not read.
     */
    public void setLocation(View v) {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // When neither fine nor coarse location is granted, both are requested and no fix is read
        // this time, so the retry below is scheduled.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_REQUEST_CODE);
        } else {

            // A last known location is used at once; without one, a 5-second high-accuracy update
            // is requested if connected, or the client reconnects and onConnected calls this
            // method again.
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation == null) {
                if (googleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
                } else {
                    googleApiClient.connect();
                }
            } else {
                locationGPS_now = lastLocation;
                locationGPS = lastLocation;
            }

        }

        // With a fix, the coordinates are saved to the session as strings and sent right away;
        // without one, the tracking runnable retries in 5 seconds.
        if (locationGPS_now != null) {
            selectVehiclePresenter.getGlobalsession().SetVarSetLat(String.valueOf(locationGPS_now.getLatitude()));
            selectVehiclePresenter.getGlobalsession().SetVarSetLong(String.valueOf(locationGPS_now.getLongitude()));

            sendNewLocation(locationGPS_now);

        } else {
            customHandler.removeCallbacks(updateTimerThread);
            customHandler.postDelayed(updateTimerThread, 5 * 1000);
        }
    }

    /**
     * Every location report, from setLocation or the tracking runnable, goes through the tracker
     * presenter here.
     */
    public void sendNewLocation(Location location) {
        Tacker.setTrackerLocation(location);
    }


    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed; "Si" opens the location settings and "No" closes this
        // screen.
        builder.setMessage("Tu GPS esta desactivado,¿Quieres habilitarlo?").setCancelable(false).setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                finish();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    //endregion

    //region GoogleApiClient Methods

    private void initGoogleClient() {
        // Only the location API is added; connection results come back to onConnected,
        // onConnectionSuspended and onConnectionFailed below.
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
    public void onLocationChanged(Location location) {


    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // setLocation runs first to send the last known fix at once, then initTrakingMap starts
        // the continuous updates that keep locationGPS_now fresh.
        setLocation(null);
        initTrakingMap();

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting on suspension leads back to onConnected, which restarts the first send and
        // the tracking updates.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onAsignarVehiculo() {

    }

    @Override
    public void onSuccesSelectVehicle() {

    }

    @Override
    public void onSuccesSelectVehicle(String message) {

    }

    @Override
    public void onNoCustomer() {

    }

    @Override
    public void onErrorSelectVehicle(String message) {

    }

    @Override
    public void onSuccesGetFreeVehicle(Vehiculos vehiculos) {
        // The first vehicle whose ocupado equals the status_one string becomes the title, e.g.
        // placa "abc123" and modelo "versa" give "ABC123/ VERSA". A non-empty list with no such
        // vehicle leaves the title unchanged.
        if (vehiculos.vechiculos != null && vehiculos.vechiculos.size() > 0) {
            for (VehiculosPermi vehiculosPermi : vehiculos.vechiculos) {
                if (vehiculosPermi.ocupado.equals(getString(R.string.status_one))) {
                    selectVehiclePresenter.getGlobalsession().SetNameVehicle(vehiculosPermi.placa.toString().toUpperCase() + "/ " + vehiculosPermi.modelo.toString().toUpperCase());
                    mTitleVehicleTextView.setText(selectVehiclePresenter.getGlobalsession().GetNameVehicle());
                    return;
                }

            }

        } else

            mTitleVehicleTextView.setText(getString(R.string.dialog_empty));

    }

    @Override
    public void onErrorGetFreeVehicle(String message) {

        // A failed lookup shows the dialog_empty string instead of the previous vehicle title.
        mTitleVehicleTextView.setText(getString(R.string.dialog_empty));
    }

    private void closeSessionDriver() {
        // Cache and session are cleared before the splash screen starts, so the restarted app
        // finds no stored login.
        loginPresenter.clearCache();
        selectVehiclePresenter.getGlobalsession().CloseSession();
        Intent go_config = new Intent(this, SplashActivity.class);
        go_config.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(go_config);
        // The process is killed right after the splash activity is launched, ending every
        // activity, handler and static value of this process.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }

    /**
     * Each reply restarts the 5-second loop. Only on the first call, when updateStatus goes from 0
     * to 1, a status message is shown: free for any tracker status other than "OFFLINE", offline
     * otherwise; later calls only reschedule.
     */
    public void getTracking() {
        customHandler.removeCallbacks(updateTimerThread);
        customHandler.postDelayed(updateTimerThread, 5 * 1000);

        if (updateStatus < 1) {
            updateStatus += 1;
            if (!selectVehiclePresenter.getGlobalsession().GetStatusTracker().equals("OFFLINE")) {
                if (messagesPresenter != null)
                    messagesPresenter.setFree(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }, false);
            } else {
                if (updateStatus == 1) {
                    if (messagesPresenter != null)
                        messagesPresenter.setOffline(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }, false);
                }
            }
        }

    }


    /**
     * A plain tracker reply just keeps the loop going.
     */
    public void onTrackerResponse(DriverTrackerResponse response, boolean update) {
        getTracking();
    }

    @Override
    public void onError(String message) {

        // Errors also keep the loop running, and the home fragment's status check is turned off; a
        // cast or null failure there is ignored.
        getTracking();
        try {
            ((HomeFragment) fragmentHome).setUpdateStatusCheck(false);

        } catch (Exception ex) {
        }


    }

    /**
     * A ride request is accepted unless its pickup lies farther than km_redonda kilometres from
     * the current fix. If anything in the check throws, such as no fix yet or an unparsable
     * number, accept stays true.
     */
    public void onTrackerResponseClientRequest(DriverTrackerResponse response, boolean update) {
        boolean accept = true;

        if (response.km_redonda != null && !response.km_redonda.isEmpty()) {

            try {
                int disatanceKM = Integer.parseInt(response.km_redonda);
                Location locationA = new Location("");
                locationA.setLatitude(locationGPS_now.getLatitude());
                locationA.setLongitude(locationGPS_now.getLongitude());

                Location locationB = new Location("");

                locationB.setLatitude(Double.parseDouble(response.initial_lat));
                locationB.setLongitude(Double.parseDouble(response.initial_long));

                // distanceTo gives metres as a float, so dividing by 1000 gives kilometres, then
                // converted to double via its string form; e.g. 3456 m gives 3.456 km, rounded to
                // 3.46, which exceeds a limit of 3 and rejects the ride.
                double distance = Double.parseDouble(String.valueOf(locationA.distanceTo(locationB) / 1000));

                // Rides whose pickup is farther than the allowed radius are rejected
                if (Utils.redondearDecimales(distance, 2) > disatanceKM)
                    accept = false;

            } catch (Exception ex) {
            }
        }

        if (accept) {
            // The screen is woken and the status moves to DRIVER_GET_NOTIFIED before the ride data
            // is stored for the next screens to read.
            DebugUtils.riseAndShine(this);
            selectVehiclePresenter.getGlobalsession().SetStatusTracker("DRIVER_GET_NOTIFIED");


            // Payment code "E" maps to Efectivo, "S" to Saldo, and any other value to Tarjeta.
            String payment = "Tarjeta";
            if (response.payment.equals("E"))
                payment = "Efectivo";
            else if (response.payment.equals("S"))
                payment = "Saldo";

            selectVehiclePresenter.getGlobalsession().SetPayment(payment);
            selectVehiclePresenter.getGlobalsession().SetFullName(response.fullname);

            selectVehiclePresenter.getGlobalsession().SetPriceTravel(response.offer_fee);
            selectVehiclePresenter.getGlobalsession().SetInitialLat("" + response.initial_lat);
            selectVehiclePresenter.getGlobalsession().SetInitialLong("" + response.initial_long);
            selectVehiclePresenter.getGlobalsession().SetFinalLat("" + response.destination_lat);
            selectVehiclePresenter.getGlobalsession().SetFianlLong("" + response.destination_long);
            selectVehiclePresenter.getGlobalsession().SetPhoneRide("" + response.telephone);
            selectVehiclePresenter.getGlobalsession().SetAcceptTravel(true);
            selectVehiclePresenter.getGlobalsession().SetAdressFinal("" + response.client_destination);
            selectVehiclePresenter.getGlobalsession().SetAdressInitial("" + response.client_current_location);
            // The time_out field is stored as the request ride id. This path returns without
            // calling getTracking, so the 5-second loop stops here unless something else restarts
            // it.
            selectVehiclePresenter.getGlobalsession().SetIdRequestRideInt("" + response.time_out);
            return;
        } else

            Tacker.RechazarViajeDistance(new OnFinishTravel() {
                @Override
                public void onRouteResponse(DriverTracker tracker) {
                    getTracking();
                }

                @Override
                public void onError(String message) {
                    getTracking();
                }
            }, "Rechazado por distancia");


    }

    @Override
    public void onTrackerResponseClientCancel(DriverTrackerResponse response, boolean update) {

        // A cancellation puts the driver back to FREE, shows the free message and restarts the
        // loop.
        selectVehiclePresenter.getGlobalsession().SetStatusTracker("FREE");
        messagesPresenter.setFree(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }, false);
        getTracking();

    }

    @Override
    public void onTrackerResponseInProcess(DriverTrackerResponse response, boolean update) {
        // Both in-process states set the travel-kill status to RIDE_PROCESS, differ only in the
        // tracker status, and then replace the whole task with the travel screen.
        selectVehiclePresenter.getGlobalsession().SetStatusTravelkill("RIDE_PROCESS");
        selectVehiclePresenter.getGlobalsession().SetStatusTracker("IN_PROCESS");
        // Clearing the task destroys this activity, and onDestroy then stops the tracking loop and
        // location updates.
        Intent intent = new Intent(getApplication(), MainTravelActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);


    }

    @Override
    public void onTrackerResponseRideProcess(DriverTrackerResponse response, boolean update) {
        selectVehiclePresenter.getGlobalsession().SetStatusTravelkill("RIDE_PROCESS");
        selectVehiclePresenter.getGlobalsession().SetStatusTracker("RIDE_PROCESS");
        Intent intent = new Intent(getApplication(), MainTravelActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onTrackerResponseFree(DriverTrackerResponse response, boolean update) {
        // Free states store FREE and push turn and in-site state to the home fragment; in-site
        // counts as true unless it reads "false" in any case, e.g. "False" gives false and "1"
        // gives true.
        selectVehiclePresenter.getGlobalsession().SetStatusTravelkill("FREE");
        selectVehiclePresenter.getGlobalsession().SetStatusTracker("FREE");
        // A null turno or inSite throws, skipping the fragment updates, but getTracking still runs
        // afterwards.
        try {
            ((HomeFragment) fragmentHome).setUpdateTurn(response.turno.toLowerCase());
            ((HomeFragment) fragmentHome).setUpdateStatusCheck(!(response.inSite.toLowerCase().equals("false")));

        } catch (Exception ex) {
        }
        getTracking();
    }

    @Override
    public void onTrackerResponseFreeCustomerNow(DriverTrackerResponse response, boolean update) {
        // Handled the same way as onTrackerResponseFree, with both statuses set to FREE.
        selectVehiclePresenter.getGlobalsession().SetStatusTravelkill("FREE");
        selectVehiclePresenter.getGlobalsession().SetStatusTracker("FREE");
        try {
            ((HomeFragment) fragmentHome).setUpdateTurn(response.turno.toLowerCase());
            ((HomeFragment) fragmentHome).setUpdateStatusCheck(!(response.inSite.toLowerCase().equals("false")));

        } catch (Exception ex) {
        }
        getTracking();
    }

    @Override
    public void onCloseSession() {
        // When the login presenter reports the session closed, the same teardown as the logout
        // flow is run.
        closeSessionDriver();
    }

    // Keeps locationGPS_now and the session's last position current; onDestroy removes it.
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Only the newest fix of each batch is kept.
            Location currentLocation = locationResult.getLastLocation();
            selectVehiclePresenter.getGlobalsession().SetVarSetLat(String.valueOf(currentLocation.getLatitude()));
            selectVehiclePresenter.getGlobalsession().SetVarSetLong(String.valueOf(currentLocation.getLongitude()));
            locationGPS_now = currentLocation;

        }
    };

    /**
     * Fixes are requested every 3 seconds, at most every 2 seconds, and only after moving at least
     * 7 metres, delivered on the calling thread's looper. A SecurityException when permission is
     * missing is printed and no updates start, while setLocation keeps retrying through the
     * handler.
     */
    public void initTrakingMap() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(3000);
        locationRequest.setFastestInterval(2000);
        locationRequest.setSmallestDisplacement(7); //mts.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {

            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }
// endregion

    @Override
    public void onLoginSucces() {

    }

    @Override
    public void onLoginError(String message) {

    }
}
