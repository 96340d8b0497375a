/*
 * Shows travel requests as rows in a RecyclerView. onCreateViewHolder inflates a row whose holder
 * binds its own views. onBindViewHolder fills the row with name, start, destination, fee, payment
 * type and, when a GPS fix was given, the distance from that fix to the trip start. Tapping a row
 * first records its item as the selection and then forwards the tap to the caller's listener,
 * which can read the choice through getSurveysModelListSelect. The adapter keeps the caller's list
 * by reference, so the row count follows that list.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.model.DriverTrackerCustomerResponse;

import java.util.List;

// Realzamos un RecyclerView en el Adapter para el listado de viajes
public class SelectTravelListAdapter extends RecyclerView.Adapter<SelectTravelListAdapter.ListViewHolder> {
    private View.OnClickListener onClickListener;
    private List<DriverTrackerCustomerResponse> driverTrackerCustomerResponseList;
    /**
     * Last tapped item; it is null until a row is tapped and is replaced on each later tap.
     */
    private DriverTrackerCustomerResponse surveysModelListSelect;
    private Context context;
    /**
     * GPS fix used for the distance text. It is public and can be replaced, but rows that are
     * already bound keep their old text until they are bound again.
     */
    public Location locationGPS_now;

    public SelectTravelListAdapter(Context context, List<DriverTrackerCustomerResponse> driverTrackerCustomerResponseList, View.OnClickListener onClickListener, Location locationGPS_now) {
        this.context = context;
        this.driverTrackerCustomerResponseList = driverTrackerCustomerResponseList;
        this.onClickListener = onClickListener;
        this.surveysModelListSelect = null;
        this.locationGPS_now = locationGPS_now;
    }

    public DriverTrackerCustomerResponse getSurveysModelListSelect() {
        return this.surveysModelListSelect;
    }

    // Retornamos los viewHolder de la lista
    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_travel_list, parent, false);
        return new ListViewHolder(view);
    }

    // Click de cada elemento onBindViewHolder
    @Override
    public void onBindViewHolder(final ListViewHolder holder, int position) {
        final DriverTrackerCustomerResponse driverTrackerCustomerResponseItem = driverTrackerCustomerResponseList.get(position);

        holder.nameTextView.setText(driverTrackerCustomerResponseItem.fullname);
        holder.inicioTravel.setText(".- "+driverTrackerCustomerResponseItem.client_current_location);
        holder.finTravel.setText(".- "+driverTrackerCustomerResponseItem.client_destination);
        holder.precioTravel.setText("$ "+driverTrackerCustomerResponseItem.offer_fee);

        // Only the code E, in either case, reads EFECTIVO; any other value, such as T, shows CODI.
        String pago = driverTrackerCustomerResponseItem.payment.toUpperCase().equals("E") ? "EFECTIVO" : "CODI";
        holder.item_pago.setText("Pago: "+pago);

        if(locationGPS_now != null){

            // Formatted to two decimals in the default locale, so one degree of latitude apart
            // shows " - 111.19 km.".
            holder.distanciaTextView.setText(" - "+ String.format("%.2f",distance(locationGPS_now.getLatitude(),locationGPS_now.getLongitude()
                    ,Double.parseDouble(driverTrackerCustomerResponseItem.initial_lat),Double.parseDouble(driverTrackerCustomerResponseItem.initial_long)))+" km.");
        }



        // Hidden on every bind, so a recycled row never shows it.
        holder.contentFrameLayout.setVisibility(View.GONE);


        holder.contentLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before the listener runs so that getSurveysModelListSelect already returns
                // this row's item inside its onClick.
                surveysModelListSelect = driverTrackerCustomerResponseItem;
                onClickListener.onClick(v);

            }
        });
    }

    /**
     * Great-circle distance in kilometres, from the spherical law of cosines. For example, (0,0)
     * to (1,0) gives cos 1°, and acos turns that back into 1°. That degree times 60 and 1.1515 is
     * 69.09 miles, which is about 111.19 km.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        // El redondeo puede dejar el valor apenas por encima de 1
        dist = Math.acos(Math.min(1.0, dist));
        // Math.acos of a value above 1 returns NaN, which the clamp above prevents. The angle is
        // then turned from radians into degrees of arc.
        dist = rad2deg(dist);
        // Each degree of arc counts as 60 × 1.1515 ≈ 69.09 miles.
        dist = dist * 60 * 1.1515;
        // Convertimos millas a kilómetros
        dist = dist * 1.609344;

        return dist;
    }

    // This function converts decimal degrees to radians
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    // This function converts radians to decimal degrees
    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }


    // Retornamos el tamaño de la lista
    @Override
    public int getItemCount() {
        return driverTrackerCustomerResponseList.size();
    }

    // Creamos un clase interna para los parametros del ViewHolder
    class ListViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_name)
        TextView nameTextView;

        @BindView(R.id.item_inicio)
        TextView inicioTravel;

        @BindView(R.id.item_fin)
        TextView finTravel;

        @BindView(R.id.item_precio)
        TextView precioTravel;

        @BindView(R.id.item_distnace)
        TextView distanciaTextView;

        @BindView(R.id.item_pago)
        TextView item_pago;

        @BindView(R.id.item_content_survey)
        LinearLayout contentLinearLayout;

        @BindView(R.id.item_content_count)
        FrameLayout contentFrameLayout;

        public ListViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields from itemView. The returned Unbinder is not kept, so the
            // fields stay set for the holder's whole life.
            ButterKnife.bind(this, itemView);
        }
    }
}
