/*
 * Fills a list with payment-reference rows from the caller's list, reusing recycled row views.
 * Each row shows a fixed "En proceso ..." status and the reference text. Tapping a row serialises
 * that item with Gson and opens DialogOxxoActivity with the JSON under "datos".
 */
package com.example.bentel.taxiapp.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.model.referenciaResponse;
import com.example.bentel.taxiapp.view.activities.DialogOxxoActivity;
import com.google.gson.Gson;

import java.util.List;

public class ReferenciaAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<referenciaResponse> movieItems;

    public ReferenciaAdapter(Context context, List<referenciaResponse> movieItems) {
        this.context = context;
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

        // The inflater is fetched from the context once and reused for all later rows.
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_referencia, parent, false);

        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView vehicle = (TextView) convertView.findViewById(R.id.referencia);

        // The status text is the same for every row, and both texts are rewritten on each call so
        // a recycled row shows the current item.
        date.setText("En proceso ...");
        vehicle.setText(movieItems.get(position).referencia);

        // Replaced on each call and captures the final position, so a recycled row opens its
        // current item.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, DialogOxxoActivity.class);
                i.putExtra("datos",new Gson().toJson(movieItems.get(position)));
                context.startActivity(i);
            }
        });

        return convertView;
    }
}
