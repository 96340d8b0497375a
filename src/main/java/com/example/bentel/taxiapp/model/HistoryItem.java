/*
 * Holds one trip record as text fields plus a nested Clientitem, and formats its created timestamp
 * for display. Date() builds its result by calling Hour(). Both catch any exception and return "-"
 * instead of throwing.
 */
package com.example.bentel.taxiapp.model;

public class HistoryItem {
    public String user;
    public String created;
    public String date;
    public String time;
    public String total;

    public String initial_lat;
    public String initial_long;
    public String final_lat;
    public String final_long;

    public String distance;
    public String final_fee;
    public String forma_pago;
    public String vehicule;
    public Clientitem client;

    // Turns "yyyy-MM-ddTHH:mm..." into "dd-MM-yyyy HH:mm", or "-" if malformed.
    public String Date() {
        // This fallback is returned whenever splitting or indexing fails, including when created
        // is null.
        String fecha = "-";
        try {
            // Everything before the first "T" is the date part, and the text after it is the time
            // part.
            String[] fec_sec = created.split("T");
            String[] laf = fec_sec[0].split("-");
            // Hour() handles its own failure, so a created value with a valid date but no time
            // part yields the reordered date followed by "-".
            fecha = laf[2] + "-" + laf[1] + "-" + laf[0] + " " + Hour();
        } catch (Exception e) {

        }
        // If the date part has fewer than three dash-separated pieces, laf[2] fails and the result
        // stays "-".
        return fecha;
    }

    // Returns the "HH:mm" part of created, or "-" if malformed.
    public String Hour() {
        // This fallback is returned when there is no "T", or when created is null.
        String hora = "-";
        try {
            String[] fec_sec = created.split("T");
            // The time part is split on colons; only the first two pieces are used.
            String[] laf = fec_sec[1].split(":");
            // Seconds and anything after the minutes are dropped, and a time part with no colon
            // makes laf[1] fail, so the result is "-".
            hora = laf[0] + ":" + laf[1];
        } catch (Exception e) {

        }
        return hora;
    }
}
