/*
 * Lists payment references in a RecyclerView, with each row showing a fixed "En proceso ..."
 * status and the reference text. The rows' colour strips alternate between two colours. The
 * constructor keeps the caller's list, and getItemCount and clear work directly on it. Tapping a
 * row's content frame sends the bound reference as Gson JSON under "datos" to DialogOxxoActivity.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.model.referenciaResponse;
import com.example.bentel.taxiapp.view.activities.DialogOxxoActivity;
import com.google.gson.Gson;

import java.util.List;

public class RefPayAdapter extends RecyclerView.Adapter<RefPayAdapter.ListVehicleViewHolder> {
    private List<referenciaResponse> mValues;
    private Context mContext;

    class ListVehicleViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.item_view_color)
        View viewColor;
        @BindView(R.id.item_content_vehicle)
        FrameLayout txtContentVehicle;
        @BindView(R.id.item_brand_vehicle)
        TextView txtBrandVehicle;
        @BindView(R.id.item_plate_vehicle)
        TextView txtplateVehicle;
        /**
         * Holds the item from the most recent bind; the click listener reads it when clicked.
         */
        referenciaResponse vehiculosPermi;

        public ListVehicleViewHolder(View v)
        {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public RefPayAdapter(Context context, List<referenciaResponse> values)
    {
        mContext = context;
        mValues = values;
    }

    @Override
    public ListVehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vehicle_item, parent, false);

        return new ListVehicleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ListVehicleViewHolder listVehicleViewHolder, int position) {
        final referenciaResponse vehiculosPermi = mValues.get(position);
        // Every row gets the same status text; only the reference varies.
        listVehicleViewHolder.txtBrandVehicle.setText("En proceso ...");
        listVehicleViewHolder.txtplateVehicle.setText(vehiculosPermi.referencia);
        listVehicleViewHolder.vehiculosPermi = vehiculosPermi;

        // Odd positions use colorContentBar and even ones colorTitleYellow, so position 0 is
        // yellow and position 1 is the content-bar colour. Both branches set a colour, so a
        // recycled holder never keeps the old one.
        if ( (position % 2) != 0)
        {
            listVehicleViewHolder.viewColor.setBackgroundColor(mContext.getColor(R.color.colorContentBar));
        }
        else
        {
            listVehicleViewHolder.viewColor.setBackgroundColor(mContext.getColor(R.color.colorTitleYellow));
        }


        listVehicleViewHolder.txtContentVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DialogOxxoActivity.class);
                // Reads the holder's field at click time, which always holds the item of the
                // holder's latest bind.
                intent.putExtra("datos", new Gson().toJson(listVehicleViewHolder.vehiculosPermi));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Empties the list and removes every row.
     */
    public void clear() {
        // The count is taken before clearing, since afterwards it is 0, and that count tells
        // RecyclerView how many rows to drop.
        int size = mValues.size();
        mValues.clear();
        notifyItemRangeRemoved(0, size);
    }
}
