// Stand-in for the phone's Google Play services, which Robolectric lacks: a GoogleApiClient a screen built and
// connected gets its onConnected, and a screen's SupportMapFragment becomes ready with a GoogleMap that draws
// nothing (the renderer isn't rebuilt) but writes down what it is given. Its my-location layer activates the
// screen's own LocationSource, as the real map does; the fixes themselves come from the GPS (the start's gps line).
// The fused location provider (LocationServices.FusedLocationApi, FusedLocationProviderClient) answers from the
// phone's GPS as well: its last fix, and each new one to an update request. The geocoder behind
// android.location.Geocoder answers with the nearest of the places the backend stand-in's seed names. These three
// are Robolectric shadows, registered for every run in src/test/resources/robolectric.properties.
package com.example.bentel.taxiapp.stubs;

import android.app.Activity;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.ILocationSourceDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

public final class PlayServices {

    /** What the screens' maps were given: markers with their title and place, polylines with their length. */
    public static final List<String> drawn = Collections.synchronizedList(new ArrayList<>());

    /** The map fragments made ready and the clients connected; each is equal only to itself. */
    private static final Set<Object> served = Collections.newSetFromMap(new WeakHashMap<>());

    /** The fused provider's update requests, each a listener on the phone's GPS. */
    private static final Map<Object, android.location.LocationListener> following = new HashMap<>();

    private PlayServices() {
    }

    /** LocationServices.FusedLocationApi (the GoogleApiClient form; its class in play-services-location 20.0.0). */
    @Implements(className = "com.google.android.gms.internal.location.zzz")
    public static class FusedApi {

        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            return gps().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                               LocationListener listener) {
            // The request's interval and priority are ignored and every GPS fix is passed on,
            // where the real provider paces updates by the request.
            follow(listener, listener::onLocationChanged, Looper.myLooper());
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            stopFollowing(listener);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    /** LocationServices.getFusedLocationProviderClient(...). */
    @Implements(FusedLocationProviderClient.class)
    public static class FusedClient {

        @Implementation
        protected Task<Location> getLastLocation() {
            return Tasks.forResult(gps().getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            // As above, the request's interval is ignored, and each fix comes alone in its own
            // LocationResult.
            follow(callback, fix -> callback.onLocationResult(LocationResult.create(List.of(fix))), looper);
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            stopFollowing(callback);
            return Tasks.forResult(null);
        }
    }

    private static LocationManager gps() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    /** Each new GPS fix goes to the requester on its looper (the calling thread's, as the real provider does). */
    private static synchronized void follow(Object requester, Consumer<Location> to, Looper looper) {
        stopFollowing(requester); // a second request with the same listener replaces the first
        android.location.LocationListener l = to::accept;
        following.put(requester, l);
        gps().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, l, looper == null ? Looper.getMainLooper() : looper);
    }

    private static synchronized void stopFollowing(Object requester) {
        android.location.LocationListener l = following.remove(requester);
        if (l != null) {
            gps().removeUpdates(l);
        }
    }

    /** The app's process ended: the provider drops its requests. */
    static synchronized void forgetRequests() {
        following.clear();
    }

    /** The geocoder (android.location.Geocoder): the nearest places of the seed, their name split into lines. */
    @Implements(android.location.Geocoder.class)
    public static class Geocoder {

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
            TaxiServer.Seed seed;
            try (Reader r = new FileReader("stubs/backend-seed.json", StandardCharsets.UTF_8)) {
                seed = TaxiServer.GSON.fromJson(r, TaxiServer.Seed.class);
            }
            List<Address> places = new ArrayList<>();
            for (TaxiServer.Client c : seed.clients) {
                places.add(address(c.from, c.fromLat, c.fromLon));
                places.add(address(c.to, c.toLat, c.toLon));
            }
            places.sort(Comparator.comparingDouble(a -> Geo.km(lat, lon, a.getLatitude(), a.getLongitude())));
            // Up to max seed places come back however far they lie from the point, where the real
            // geocoder names only what is at or near it.
            return places.subList(0, Math.min(max, places.size()));
        }

        private static Address address(String name, double lat, double lon) {
            Address a = new Address(Locale.getDefault());
            String[] lines = name.split(",\\s*");
            for (int i = 0; i < lines.length; i++) {
                a.setAddressLine(i, lines[i]);
            }
            a.setLatitude(lat);
            a.setLongitude(lon);
            return a;
        }
    }

    /** Readies this screen's map and connects the clients it built, each once. */
    public static void serve(Activity screen) throws IllegalAccessException {
        if (screen instanceof OnMapReadyCallback && screen instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (f instanceof SupportMapFragment && served.add(f)) {
                    ((OnMapReadyCallback) screen).onMapReady(map());
                }
            }
        }
        if (!(screen instanceof GoogleApiClient.ConnectionCallbacks)) {
            return;
        }
        GoogleApiClient.ConnectionCallbacks callbacks = (GoogleApiClient.ConnectionCallbacks) screen;
        for (Class<?> c = screen.getClass(); c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == GoogleApiClient.class) {
                    field.setAccessible(true);
                    GoogleApiClient client = (GoogleApiClient) field.get(screen);
                    if (client != null && client.isConnectionCallbacksRegistered(callbacks) && served.add(client)) {
                        callbacks.onConnected(null);
                    }
                }
            }
        }
    }

    private static GoogleMap map() {
        CameraUpdateFactory.zza(blank(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(blank(com.google.android.gms.internal.maps.zzi.class));
        Map<String, Object> layer = new java.util.HashMap<>();
        return new GoogleMap(proxy(IGoogleMapDelegate.class, (name, args) -> {
            if (name.equals("addMarker")) {
                MarkerOptions m = (MarkerOptions) args[0];
                drawn.add("marker " + m.getTitle() + " at " + place(m.getPosition()));
            } else if (name.equals("addPolyline")) {
                List<LatLng> points = ((PolylineOptions) args[0]).getPoints();
                drawn.add("route of " + points.size() + " points from " + place(points.get(0)) + " to "
                        + place(points.get(points.size() - 1)));
            } else if (name.equals("setLocationSource") || name.equals("setMyLocationEnabled")) {
                layer.put(name, args[0]);
                if (Boolean.TRUE.equals(layer.get("setMyLocationEnabled")) && layer.get("setLocationSource") != null) {
                    ((ILocationSourceDelegate) layer.get("setLocationSource"))
                            .activate(blank(com.google.android.gms.maps.internal.zzaj.class));
                }
            }
        }));
    }

    private static String place(LatLng p) {
        return p == null ? "?" : String.format(java.util.Locale.ROOT, "%.5f,%.5f", p.latitude, p.longitude);
    }

    private interface Calls {
        void on(String method, Object[] args) throws Exception;
    }

    private static <T> T blank(Class<T> type) {
        return proxy(type, (n, a) -> {
        });
    }

    /** An object of the renderer's interface: each call goes to calls; what it hands back is another such object. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Calls calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, m, args) -> {
            calls.on(m.getName(), args);
            Class<?> r = m.getReturnType();
            if (r == boolean.class) {
                return false;
            } else if (r == float.class || r == int.class || r == long.class || r == double.class) {
                return r == float.class ? 0f : r == int.class ? 0 : r == long.class ? 0L : 0d;
            } else if (r.isInterface() && !m.getName().equals("asBinder")) {
                return blank(r);
            }
            // Queries answer false, zero, the interface's simple name or null, so a marker or
            // camera read back from this map does not report what was set, unlike the real map.
            return r == String.class ? type.getSimpleName() : null;
        });
    }
}
