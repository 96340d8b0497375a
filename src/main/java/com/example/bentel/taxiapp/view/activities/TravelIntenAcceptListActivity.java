/*
 * Shows a ride request to the driver for a 20 second window and lets them accept the offered fare,
 * or first raise or lower it in steps of 10, or dismiss the screen. onCreate decodes the request
 * from a JSON intent extra, fills the bound labels and starts a countdown that closes the screen
 * unless the setCancelTravelTime flag is already true. The accept handler and the timer's finish
 * each check that flag and then set it, and onDestroy also sets it. Once the map is ready,
 * onMapReady draws the pickup, destination and driver markers and asks presenters for two route
 * polylines: driver to pickup, and pickup to destination.
 */
package com.example.bentel.taxiapp.view.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.model.DriverTrackerCustomerResponse;
import com.example.bentel.taxiapp.model.DriverTrackerResponse;
import com.example.bentel.taxiapp.presenter.callback.MapCallback;
import com.example.bentel.taxiapp.presenter.callback.OnTrackerResponse;
import com.example.bentel.taxiapp.presenter.implementations.TrackerPresenter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TravelIntenAcceptListActivity extends AppCompatActivity implements OnMapReadyCallback {
    TextView nameTextView;
    TextView item_payment;
    TextView inicioTravel;
    TextView finTravel;
    TextView precioTravel;
    TextView minusPrice;
    TextView morePrice;
    TextView acceptNow;
    ProgressBar contentProgress;
    TextView timeTravel;
    CountDownTimer customTimer;
    /**
     * False while the offer can still be accepted; while it is true, the accept button and the
     * timer's finish do nothing. It starts true, and onCreate clears it just before starting the
     * timer.
     */
    boolean setCancelTravelTime = true;
    TrackerPresenter trackerPresenter;
    private GoogleMap mMap = null;
    private LocationSource.OnLocationChangedListener mOnLocationChangedListener;
    /**
     * Read by onMapReady for the driver's position and both distance figures; it is dereferenced
     * there without a check, so it must hold a fix by then.
     */
    public static Location locationGPS_now;//get geo
    Marker carMarker, carMarkerDesti, carMarkerUser, carMarkerClient, carMarkerClientDestin;
    Bitmap smallMarkerCarro, smallMarkerUser;
    ProgressDialog progressDialog = null;
    DriverTrackerCustomerResponse driverTrackerCustomerResponse;
    /**
     * Location source given to the map: it records the listener the map passes on activate and
     * drops it on deactivate.
     */
    private LocationSource mLocationSource = new LocationSource() {
        @Override
        public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
            mOnLocationChangedListener = onLocationChangedListener;
        }

        @Override
        public void deactivate() {
            mOnLocationChangedListener = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_inten_accept_list);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Viaje para aceptar");

        // The marker bitmaps are prepared here because onMapReady uses them; this presenter has no
        // tracker callback and serves only the fare request.
        smallMarkerCarro = Utils.getBitmapCar(this);
        smallMarkerUser = Utils.getBitmapUser(this);
        trackerPresenter = new TrackerPresenter(this, null);
        //get extras
        String DriverTrackerCustomerResponse = getIntent().getExtras().getString("DriverTrackerCustomerResponse");
        driverTrackerCustomerResponse = new Gson().fromJson(DriverTrackerCustomerResponse, DriverTrackerCustomerResponse.class);
        // If the map fragment is absent from the layout, the cast yields null and getMapAsync
        // throws; the catch lets the screen open without a map, and onMapReady never runs.
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } catch (NullPointerException e) {
        }
        // Payment label: an "e" or "E" shows EFECTIVO, and any other value shows CODI; a null
        // payment would throw here.
        String tagFinal = "CODI";
        if (driverTrackerCustomerResponse.payment.toUpperCase().equals("E"))
            tagFinal = "EFECTIVO";
        item_payment.setText(tagFinal);
        nameTextView.setText(driverTrackerCustomerResponse.fullname);
        inicioTravel.setText(".- " + driverTrackerCustomerResponse.client_current_location);
        finTravel.setText(".- " + driverTrackerCustomerResponse.client_destination);
        precioTravel.setText("$ " + driverTrackerCustomerResponse.offer_fee);
        acceptNow.setText("$ " + driverTrackerCustomerResponse.offer_fee);
        // The tag holds the fare being offered as a Double; the plus, minus and accept branches
        // read and rewrite it, so the label and the tag are always updated together.
        acceptNow.setTag(Double.valueOf(driverTrackerCustomerResponse.offer_fee));
        contentProgress.setMax(100);
        contentProgress.setProgress(0);
        setCancelTravelTime = false;
        // A one-element array lets the anonymous timer change the counter, since captured locals
        // must be effectively final.
        final int[] progres_TimeOut = {0};
        int timeInicial = 20000;
        int tiempoDecremento = 1000;//mili segundos
        // 20000 ms counted down in 1000 ms steps gives about twenty ticks; each adds 5, so the bar
        // nears its max of 100 as the time runs out.
        customTimer = new CountDownTimer(timeInicial, tiempoDecremento) {
            @Override
            public void onTick(long millisUntilFinished) {
                progres_TimeOut[0] += 5;
                contentProgress.setProgress(progres_TimeOut[0]);
            }

            @Override
            public void onFinish() {
                // If the offer was already accepted or the screen destroyed, the timer does not
                // close it; otherwise it marks the request handled and finishes.
                if (setCancelTravelTime)
                    return;
                setCancelTravelTime = true;
                finish();
            }
        };
        customTimer.start();
    }

    public void onClickBackView(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the request as handled so a pending timer finish does not call finish() again, and
        // stops the timer.
        setCancelTravelTime = true;
        customTimer.cancel();
    }

    /**
     * Shared handler for the accept, plus and minus areas, told apart by view id. Only accept is
     * gated by the flag and sets it; plus and minus only edit the pending fare. Example: a fare of
     * 50 becomes 60 after plus, while minus from 10 would give 0, which fails the
     * greater-than-zero check and leaves 10.
     */
    public void onClickAcceptTravel(final View view) {
        String textTag = "" + driverTrackerCustomerResponse.offer_fee;
        String textDialog = "Aceptando tarifa ...";
        int tipo = 2;
        if (view.getId() == R.id.accept_now_content) {
            // After the timer has run out or an accept is under way, further taps are ignored;
            // disabling the view also blocks repeat taps.
            if (setCancelTravelTime)
                return;
            view.setEnabled(false);
            setCancelTravelTime = true;
        }
        switch (view.getId()) {
            case R.id.accept_now_content:
                // Sends the fare held in the tag, possibly adjusted by plus or minus, as type 2.
                textTag = acceptNow.getTag().toString();
                textDialog = "Aceptando tarifa ...";
                break;
            case R.id.more_price_content:
                double newTag = Double.parseDouble(acceptNow.getTag().toString()) + 10;
                acceptNow.setText(String.format("$ %.2f", newTag));
                acceptNow.setTag(newTag);
                view.setEnabled(true);
                return;
            case R.id.minus_price_content:
                double newMinusTag = Double.parseDouble(acceptNow.getTag().toString()) - 10;
                if (newMinusTag > 0) {
                    acceptNow.setText(String.format("$ %.2f", newMinusTag));
                    acceptNow.setTag(newMinusTag);
                }
                view.setEnabled(true);
                return;

            // Any other view id sends the original offer_fee unchanged, as type 1 with its own
            // dialog message.
            default:
                textTag = "" + driverTrackerCustomerResponse.offer_fee;
                tipo = 1;
                textDialog = "Enviando nueva tarifa ...";
                break;
        }
        sendNewTarifa(textDialog, textTag, tipo);
        view.setEnabled(true);
    }

    /**
     * setDialog must run first because it creates the dialog that both callbacks dismiss. The
     * presenter gets the fare text, the type and the ride request id; the first listener is the
     * success path and the second the failure path, and both close the screen.
     */
    public void sendNewTarifa(String dialogMessage, String textTag, int tipo) {
        setDialog(dialogMessage);
        progressDialog.show();
        trackerPresenter.NewTarifaTravel(textTag, tipo, driverTrackerCustomerResponse.id_request_ride, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Alerts.showToastMessage(TravelIntenAcceptListActivity.this, "Tarifa enviada correctamente");
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Clears the flag again, so a failed accept no longer counts as handled before the
                // screen closes.
                setCancelTravelTime = false;
                Alerts.showToastMessage(TravelIntenAcceptListActivity.this, "Error intenta nuevamente");
                finish();
            }
        });
    }

    /**
     * Builds a new spinner dialog on each call and replaces the field; back presses and outside
     * taps cannot dismiss it, so only the presenter callbacks do.
     */
    public void setDialog(String message) {
        progressDialog = new ProgressDialog(TravelIntenAcceptListActivity.this);
        progressDialog.setMax(100);
        progressDialog.setMessage(message);
        progressDialog.setTitle("");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Closes without replying; the flag is not touched here, and onDestroy sets it.
     */
    public void onClickOmitir(View view) {
        view.setEnabled(false);
        finish();
        view.setEnabled(true);
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        mMap = map;
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(true);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setLocationSource(mLocationSource);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        LatLng locationClient = new LatLng(Double.parseDouble(driverTrackerCustomerResponse.initial_lat), Double.parseDouble(driverTrackerCustomerResponse.initial_long));
        LatLng locationGPS = new LatLng(locationGPS_now.getLatitude(), locationGPS_now.getLongitude());
        LatLng locationClientDestin = new LatLng(Double.parseDouble(driverTrackerCustomerResponse.destination_lat), Double.parseDouble(driverTrackerCustomerResponse.destination_long));
        // Distances in km from the driver to the pickup and to the destination, used in the marker
        // titles and the arrival text.
        double distanciaDriverClient = distance(locationGPS_now.getLatitude(), locationGPS_now.getLongitude(), locationClient.latitude, locationClient.longitude);
        double miDistanciaDestino = distance(locationGPS_now.getLatitude(), locationGPS_now.getLongitude(), locationClientDestin.latitude, locationClientDestin.longitude);

        carMarker = mMap.addMarker(new MarkerOptions().position(locationClient).title(String.format("%.2f", distanciaDriverClient) + " km.")
                .draggable(true)
                .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerUser))
                .flat(true));
        // Opens the pickup marker's info window at once, so its distance label shows without a
        // tap.
        carMarker.showInfoWindow();
        carMarkerDesti = mMap.addMarker(new MarkerOptions()
                .position(locationClientDestin)
                .draggable(true)
                .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerCarro))
                .flat(true));
        carMarkerDesti = mMap.addMarker(new MarkerOptions().position(locationClientDestin).title(String.format("%.2f", miDistanciaDestino) + " km.")
                .draggable(true)
                .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerCarro))
                .flat(true));
        carMarkerUser = mMap.addMarker(new MarkerOptions().position(locationGPS).title("Origen")
                .draggable(true)
                .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerCarro))
                .flat(true));
        List<LatLng> pointsList = new ArrayList<>();
        mMap.moveCamera(CameraUpdateFactory.newLatLng(locationClient));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(locationClientDestin));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(locationGPS));
        pointsList.add(locationClient);
        pointsList.add(locationClientDestin);
        pointsList.add(locationClient);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : pointsList) {
            builder.include(latLng);
        }
        LatLngBounds bounds0 = builder.build();
        LatLng center = bounds0.getCenter();
        builder.include(locationGPS);
        builder.include(locationClient);
        LatLngBounds bounds = builder.build();
        // Animates the camera to the centre of the box enclosing pickup, destination and driver,
        // at a fixed zoom of 14; the zoom does not depend on the size of the box.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 14));
        // %.0f rounds the destination distance plus one; for example, 3.4 km gives 4.4, shown as 4
        // min.
        String mitiempo = String.format("Tiempo de llegada: %.0f min.", miDistanciaDestino + 1);
        timeTravel.setText(mitiempo);
        // A separate presenter with an empty tracker callback is used only to request the
        // driver-to-pickup route; the polyline arrives through the MapCallback, and this call
        // passes 1 as its last argument.
        TrackerPresenter trackerPresenter = new TrackerPresenter(this, new OnTrackerResponse() {
            @Override
            public void onTrackerResponse(DriverTrackerResponse driverTrackerResponse, boolean update) {
            }

            @Override
            public void onNoCustomer() {
            }

            @Override
            public void onCloseSession() {
            }

            @Override
            public void onError(String errorText) {
            }

            @Override
            public void onTrackerResponseFree(DriverTrackerResponse driverTrackerResponse, boolean update) {
            }

            @Override
            public void onTrackerResponseRideProcess(DriverTrackerResponse driverTrackerResponse, boolean update) {
            }

            @Override
            public void onTrackerResponseInProcess(DriverTrackerResponse driverTrackerResponse, boolean update) {
            }

            @Override
            public void onTrackerResponseClientRequest(DriverTrackerResponse driverTrackerResponse, boolean update) {
            }

            @Override
            public void onTrackerResponseFreeCustomerNow(DriverTrackerResponse driverTrackerResponse, boolean update) {
            }

            @Override
            public void onTrackerResponseClientCancel(DriverTrackerResponse driverTrackerResponse, boolean update) {
            }
        });
        /*
         * get pointers de google
         * */
        trackerPresenter.getPointerDrawable(locationGPS_now.getLatitude() + "", locationGPS_now.getLongitude() + "", locationClient.latitude + "", locationClient.longitude + "", new MapCallback() {
            @Override
            public void onSuccesMap(PolylineOptions map_) {
                // The polyline is added only if it is not null, and any exception from the map is
                // swallowed, so a failed route leaves no line.
                try {
                    if (map_ != null)
                        mMap.addPolyline(map_);
                } catch (Exception e) {
                }
            }
        },1);
        // Second route request, pickup to destination, made the same way but with 2 as the last
        // argument.
        TrackerPresenter trackerPresenter1 = new TrackerPresenter(this, new OnTrackerResponse() {
            @Override
            public void onTrackerResponse(DriverTrackerResponse driverTrackerResponse, boolean update) {
            }

            @Override
            public void onNoCustomer() {
            }

            @Override
            public void onCloseSession() {
            }

            @Override
            public void onError(String errorText) {
            }

            @Override
            public void onTrackerResponseFree(DriverTrackerResponse driverTrackerResponse, boolean update) {
            }

            @Override
            public void onTrackerResponseRideProcess(DriverTrackerResponse driverTrackerResponse, boolean update) {
            }

            @Override
            public void onTrackerResponseInProcess(DriverTrackerResponse driverTrackerResponse, boolean update) {
            }

            @Override
            public void onTrackerResponseClientRequest(DriverTrackerResponse driverTrackerResponse, boolean update) {
            }

            @Override
            public void onTrackerResponseFreeCustomerNow(DriverTrackerResponse driverTrackerResponse, boolean update) {
            }

            @Override
            public void onTrackerResponseClientCancel(DriverTrackerResponse driverTrackerResponse, boolean update) {
            }
        });
        /*
         * get pointers de google
         * */
        trackerPresenter1.getPointerDrawable(locationClient.latitude + "", locationClient.longitude + "", locationClientDestin.latitude + "", locationClientDestin.longitude + "", new MapCallback() {
            @Override
            public void onSuccesMap(PolylineOptions map_) {
                try {
                    if (map_ != null)
                        mMap.addPolyline(map_);
                } catch (Exception e) {
                }
            }
        },2);
    }

    /**
     * Great-circle distance in km by the spherical law of cosines. Degrees of arc times 60 gives
     * nautical miles, times 1.1515 statute miles, and times 1.609344 km. acos returns NaN if
     * rounding pushes its input past 1.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Example: two identical points give a cosine sum of 1, acos of 0, and a distance of 0 km.
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // One degree of arc gives 60 × 1.1515 × 1.609344 ≈ 111.19 km.
        dist = dist * 60 * 1.1515 * 1.609344;
        return (dist);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
