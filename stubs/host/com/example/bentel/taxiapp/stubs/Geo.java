// Stands in for the directions service that Urls.API_MAPS names (GET /maps/api/directions/json): a straight
// route from origin to destination, encoded in the standard polyline format. Also the distance helper of
// TaxiServer.
package com.example.bentel.taxiapp.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Geo {

    private Geo() {
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The polyline encoding: each coordinate x1e5, delta to the previous, zigzag, 5-bit chunks plus 63. */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            chunk(lat - lastLat, sb);
            chunk(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void chunk(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** Answer of the directions call for "lat,lng" origin and destination; 11 points on the straight line. */
    static Map<String, Object> directions(String origin, String destination) {
        double[] o, d;
        try {
            o = latLng(origin);
            d = latLng(destination);
        } catch (RuntimeException e) {
            // Only "lat,lng" text is read; any other origin or destination gives INVALID_REQUEST
            // here, while the real service also takes addresses and place names.
            return TaxiServer.map("status", "INVALID_REQUEST", "routes", new ArrayList<>());
        }
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            points.add(new double[]{o[0] + (d[0] - o[0]) * i / 10, o[1] + (d[1] - o[1]) * i / 10});
        }
        double km = km(o[0], o[1], d[0], d[1]);
        long seconds = Math.round(km / 30 * 3600); // 30 km/h in town
        Map<String, Object> leg = TaxiServer.map(
                "distance", TaxiServer.map("text", String.format(java.util.Locale.US, "%.1f km", km), "value", Math.round(km * 1000)),
                "duration", TaxiServer.map("text", (seconds + 59) / 60 + " min", "value", seconds),
                "start_location", TaxiServer.map("lat", o[0], "lng", o[1]),
                "end_location", TaxiServer.map("lat", d[0], "lng", d[1]));
        Map<String, Object> route = TaxiServer.map("overview_polyline", TaxiServer.map("points", encode(points)),
                "legs", List.of(leg));
        return TaxiServer.map("status", "OK", "routes", List.of(route));
    }

    private static double[] latLng(String s) {
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }
}
