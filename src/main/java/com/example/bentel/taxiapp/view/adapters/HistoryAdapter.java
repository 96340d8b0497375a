/*
 * Fills a list with trip-history rows, recycling row views that the list passes back in. Each row
 * shows the item's date, its total prefixed with "$ ", the client name, a payment label taken from
 * a one-letter code, the client photo, and a static map image. The map image is centred between
 * the start and end coordinates and has a marker at each end. Both images are loaded
 * asynchronously with Picasso. Tapping a row serialises that item to JSON with Gson and opens
 * detail_history with it as an extra.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.model.HistoryItem;
import com.example.bentel.taxiapp.view.activities.detail_history;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<HistoryItem> movieItems;

    public HistoryAdapter(Activity activity, List<HistoryItem> movieItems) {
        this.activity = activity;
        this.movieItems = movieItems;
    }

    @Override
    public int getCount() {
        return movieItems.size();
    }

    @Override
    public Object getItem(int location) {
        return movieItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is fetched from the activity on the first call and kept for every later
        // row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is, so every view below is looked up and overwritten on each
        // call; otherwise stale values from an earlier row would show.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.history_item, parent, false);

        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView vehicle = (TextView) convertView.findViewById(R.id.vehicle);
        TextView cost = (TextView) convertView.findViewById(R.id.cost);
        TextView paymentType = (TextView) convertView.findViewById(R.id.type_payment);
        ImageView userImage = (ImageView) convertView.findViewById(R.id.userImage);
        ImageView mapImage = (ImageView) convertView.findViewById(R.id.mapImage);

        date.setText(movieItems.get(position).Date());
        cost.setText("$ " + movieItems.get(position).total);
        vehicle.setText(movieItems.get(position).client.name);

        // Maps "S" to "Saldo", "E" to "Efectivo" and "T" to "Tarjeta". Any other code blanks the
        // text so a recycled row does not keep its previous label.
        if(movieItems.get(position).forma_pago.equals("S")){
            paymentType.setText("Saldo");
        }else if(movieItems.get(position).forma_pago.equals("E")){
            paymentType.setText("Efectivo");
        }else if(movieItems.get(position).forma_pago.equals("T")){
            paymentType.setText("Tarjeta");
        }else{
            paymentType.setText("");
        }

        Picasso.with(activity)
                .load(movieItems.get(position).client.img)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .into(userImage);


        // Midpoint of the two coordinate strings, e.g. initial 19.40 and final 19.44 give (19.40 +
        // 19.44) / 2 = 19.42; longitude is averaged the same way.
        double centerLat = (Double.parseDouble(movieItems.get(position).initial_lat)+ Double.parseDouble(movieItems.get(position).final_lat))/2;
        double centerLong = (Double.parseDouble(movieItems.get(position).initial_long)+ Double.parseDouble(movieItems.get(position).final_long))/2;

        // Builds the map URL with the computed centre, zoom 15 and a 500x500 size. Each of the two
        // markers uses the raw latitude and longitude strings, and %7C is the URL-encoded "|" that
        // separates marker options.
        Picasso.with(activity)
                .load("http://maps.google.com/maps/api/staticmap?center="
                        +centerLat+","+centerLong+
                        "&zoom=15&size=500x500&sensor=false" +
                        "&markers=size:small%7Ccolor:0x3f4ebc%7C"+movieItems.get(position).initial_lat+","+movieItems.get(position).initial_long+
                        "&markers=size:small%7Ccolor:0x3f4ebc%7C"+movieItems.get(position).final_lat+","+movieItems.get(position).final_long)
                .into(mapImage);

        // The listener is replaced on every bind and captures the final position, so a recycled
        // row opens the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, detail_history.class);
                // The whole item travels as one JSON string under the key "JsonObject", so the
                // receiving activity must read that key.
                i.putExtra("JsonObject",new Gson().toJson(movieItems.get(position)));
                activity.startActivity(i);
            }
        });

        return convertView;
    }
}
