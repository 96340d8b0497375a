// Stand-in for the phone's Google Play services, which Robolectric lacks: a GoogleApiClient a screen built and
// connected gets its onConnected, and a screen's SupportMapFragment becomes ready with a GoogleMap that draws
// nothing (the renderer isn't rebuilt) but writes down what it is given. Its my-location layer activates the
// screen's own LocationSource, as the real map does; the fixes themselves come from the GPS (the start's gps line).
package com.example.bentel.taxiapp.stubs;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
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

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class PlayServices {

    /** What the screens' maps were given: markers with their title and place, polylines with their length. */
    public static final List<String> drawn = Collections.synchronizedList(new ArrayList<>());

    /** The map fragments made ready and the clients connected; each is equal only to itself. */
    private static final Set<Object> served = Collections.newSetFromMap(new WeakHashMap<>());

    private PlayServices() {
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
            return r == String.class ? type.getSimpleName() : null;
        });
    }
}
