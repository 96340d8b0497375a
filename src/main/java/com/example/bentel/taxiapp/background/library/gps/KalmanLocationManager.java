package com.example.bentel.taxiapp.background.library.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Location updates smoothed by a Kalman filter. Every fix of the chosen providers updates the
 * estimate, which is delivered as a Location whose provider is "kalman"; with forwardProviderUpdates
 * the raw fix is delivered first as well.
 */
public class KalmanLocationManager {

    private static final String KALMAN_PROVIDER = "kalman";

    /** Assumed speed noise in metres per second: how far the driver may move between fixes. */
    private static final double PROCESS_NOISE = 3;

    private static final float MIN_ACCURACY = 1;

    public enum UseProvider {
        GPS, NET, GPS_AND_NET
    }

    private final LocationManager locationManager;

    private LocationListener clientListener;
    private boolean forwardProviderUpdates;
    private long filterTime;

    private double latitude;
    private double longitude;
    /** Variance of the estimate in square metres; negative until the first fix. */
    private double variance = -1;
    /** Fix time of the last update, in elapsed-realtime nanoseconds. */
    private long lastTime;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (forwardProviderUpdates) {
                clientListener.onLocationChanged(location);
            }
            clientListener.onLocationChanged(filter(location));
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public KalmanLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts updates of the providers chosen, at gpsTime and netTime ms; filterTime is the time step
     * the filter assumes when two fixes carry no usable times. Updates arrive on the caller's looper.
     */
    public void requestLocationUpdates(UseProvider useProvider, long filterTime, long gpsTime, long netTime,
                                       LocationListener listener, boolean forwardProviderUpdates) {
        this.clientListener = listener;
        this.forwardProviderUpdates = forwardProviderUpdates;
        this.filterTime = filterTime;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        if (useProvider != UseProvider.NET) {
            request(LocationManager.GPS_PROVIDER, gpsTime, looper);
        }
        if (useProvider != UseProvider.GPS) {
            request(LocationManager.NETWORK_PROVIDER, netTime, looper);
        }
    }

    /** Stops the updates that requestLocationUpdates started. */
    public void removeUpdates() {
        locationManager.removeUpdates(providerListener);
    }

    private void request(String provider, long time, Looper looper) {
        try {
            locationManager.requestLocationUpdates(provider, time, 0, providerListener, looper);
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission, or the device lacks this provider
        }
    }

    private Location filter(Location fix) {
        double measurementVariance = Math.pow(Math.max(fix.getAccuracy(), MIN_ACCURACY), 2);
        if (variance < 0) {
            latitude = fix.getLatitude();
            longitude = fix.getLongitude();
            variance = measurementVariance;
        } else {
            long elapsed = (fix.getElapsedRealtimeNanos() - lastTime) / 1000000;
            if (elapsed <= 0) {
                elapsed = filterTime;
            }
            variance += elapsed * PROCESS_NOISE * PROCESS_NOISE / 1000;
            double gain = variance / (variance + measurementVariance);
            latitude += gain * (fix.getLatitude() - latitude);
            longitude += gain * (fix.getLongitude() - longitude);
            variance = (1 - gain) * variance;
        }
        lastTime = fix.getElapsedRealtimeNanos();

        Location estimate = new Location(fix);
        estimate.setProvider(KALMAN_PROVIDER);
        estimate.setLatitude(latitude);
        estimate.setLongitude(longitude);
        estimate.setAccuracy((float) Math.sqrt(variance));
        return estimate;
    }
}
