/*
 * Shows a list of messages in a RecyclerView. Each row displays the message text and its date,
 * reformatted from "yyyy-MM-dd ..." into day, abbreviated month and year. The constructor's Type
 * argument chooses one row layout for the whole list. Every holder binds its views through the
 * nested dataType1 object, whichever layout was inflated. Tapping a row's content frame serialises
 * that message with Gson and starts UniqeMessageActivity with the JSON.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.model.MessagesComunicadosModel;
import com.example.bentel.taxiapp.view.activities.UniqeMessageActivity;
import com.google.gson.Gson;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ListVehicleViewHolder> {
    private List<MessagesComunicadosModel> mValues;
    private Context mContext;
    /**
     * 1 selects message_item; any other value selects message_item_2.
     */
    private int Type = 0;

    class ListVehicleViewHolder extends RecyclerView.ViewHolder
    {
        public class dataType1
        {
            @BindView(R.id.item_brand_vehicle)
            TextView txtBrandVehicle;
            @BindView(R.id.content_follow_read)
            FrameLayout content_follow_read;
            @BindView(R.id.item_plate_vehicle)
            TextView dateTextView;
        }

        public class dataType2
        {
            @BindView(R.id.item_brand_vehicle)
            TextView txtBrandVehicle;
            @BindView(R.id.date)
            TextView date;
            @BindView(R.id.hour)
            TextView hour;
            @BindView(R.id.image)
            ImageView image;
            @BindView(R.id.item_plate_vehicle)
            TextView dateTextView;
        }

        public dataType1 dataType1_ = new dataType1();
        public dataType2 dataType2_ = new dataType2();

        public ListVehicleViewHolder(View v)
        {
            super(v);
            // Binds dataType1 fields for both layouts, so each layout must contain
            // item_brand_vehicle, content_follow_read and item_plate_vehicle, or binding fails.
            ButterKnife.bind(dataType1_, v);
        }
    }


    public MessageAdapter(Context context, List<MessagesComunicadosModel> values, int Type)
    {
        mContext = context;
        mValues = values;
        this.Type = Type;
    }

    @Override
    public ListVehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = null;

        // The layout depends only on the constructor's Type, not on viewType, so all rows in one
        // adapter share a layout.
        if (Type == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_item_2, parent, false);
        }

        return new ListVehicleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ListVehicleViewHolder holder, int position) {
        final MessagesComunicadosModel vehiculosPermi = mValues.get(position);
        holder.dataType1_.txtBrandVehicle.setText(vehiculosPermi.mensaje);

        try {
            // fecha is "yyyy-MM-dd ..."; shown as "dd Mon. yyyy"
            String[] date = vehiculosPermi.fecha.split(" ")[0].split("\\-");

            // The date part splits into year, month and day, in that order. For example, a month
            // part "03" parses to 3 and selects "Marz.".
            String day = date[2];
            int month = Integer.parseInt(date[1]);
            String mon = "";
            String year = date[0];

            // A month outside 1 to 12 leaves mon empty, which gives "day  year" with two spaces.
            switch (month) {
                case 1: mon = "Ene."; break;
                case 2: mon = "Feb."; break;
                case 3: mon = "Marz."; break;
                case 4: mon = "Abr."; break;
                case 5: mon = "May."; break;
                case 6: mon = "Jun."; break;
                case 7: mon = "Jul."; break;
                case 8: mon = "Ago."; break;
                case 9: mon = "Sep."; break;
                case 10: mon = "Oct."; break;
                case 11: mon = "Nov."; break;
                case 12: mon = "Dic."; break;
            }

            holder.dataType1_.dateTextView.setText(String.format("%s %s %s", day, mon, year));
        }catch (Exception e){
            // Any failure, such as a null fecha, fewer than three date parts or a non-numeric
            // month, blanks the date so a recycled holder does not show the previous row's date.
            holder.dataType1_.dateTextView.setText("");
        }


        // Reset on every bind; the listener captures this position's message, so a recycled holder
        // opens the right one.
        holder.dataType1_.content_follow_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UniqeMessageActivity.class);
                intent.putExtra("uniqueMessage", new Gson().toJson(vehiculosPermi));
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
        // The size is read before clearing because the list is then empty. The list is the
        // caller's own instance from the constructor, so clearing it empties the caller's list
        // too.
        int size = mValues.size();
        mValues.clear();
        notifyItemRangeRemoved(0, size);
    }
}
