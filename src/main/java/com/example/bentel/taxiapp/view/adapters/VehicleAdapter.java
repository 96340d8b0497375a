/*
 * Lists vehicles in a RecyclerView and reports the id of a tapped vehicle through
 * SelectVehicleCallback. onBindViewHolder writes make, model, colour and plate into a row and
 * stores the item on the holder. The row's click handler reads that stored item at the moment of
 * the tap. clear empties the same list the caller passed in and tells the RecyclerView that those
 * rows are gone.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.model.VehiculosPermi;
import com.example.bentel.taxiapp.presenter.callback.SelectVehicleCallback;

import java.util.List;

public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.ListVehicleViewHolder> {
    private Context mContext;
    private List<VehiculosPermi> mValues;
    private SelectVehicleCallback onSelectVehiculo;

    public VehicleAdapter(Context context,List<VehiculosPermi> currencies,  SelectVehicleCallback onSelectVehiculoInterface) {
        this.mContext = context;
        this.mValues = currencies;
        this.onSelectVehiculo = onSelectVehiculoInterface;
}

    // Retornamos los viewHolder de la lista
    @Override
    public ListVehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_item, parent, false);
        return new ListVehicleViewHolder(view);

    }

    // Click de cada elemento onBindViewHolder
    @Override
    public void onBindViewHolder(final ListVehicleViewHolder listVehicleViewHolder, int i) {
        final VehiculosPermi vehiculosPermi = mValues.get(i);
        // Each part is trimmed before joining, so " A ", "X1" and "Rojo " become "A X1 / Rojo".
        listVehicleViewHolder.txtBrandVehicle.setText(vehiculosPermi.marca.trim()+" "+vehiculosPermi.modelo.trim()+" / "+vehiculosPermi.color.trim());
        // The plate is trimmed and upper-cased, so " abc-123 " shows ABC-123.
        listVehicleViewHolder.txtplateVehicle.setText(vehiculosPermi.placa.trim().toUpperCase());

        // Kept on the holder so the click handler uses whatever item the holder shows when tapped,
        // which changes as the holder is recycled.
        listVehicleViewHolder.vehiculosPermi = vehiculosPermi;

        listVehicleViewHolder.txtContentVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the vehicle id goes to the callback, not the whole item.
                onSelectVehiculo.onSuccesSelectVehicle(listVehicleViewHolder.vehiculosPermi.vehiculoid);

            }
        });
    }

    // Retornamos el tamaño de la lista
    @Override
    public int getItemCount() {
        return mValues.size();
    }

    // Creamos un clase interna para los parametros del ViewHolder
    class ListVehicleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_brand_vehicle)
        TextView txtBrandVehicle;

        @BindView(R.id.item_plate_vehicle)
        TextView txtplateVehicle;

        @BindView(R.id.item_content_vehicle)
        FrameLayout txtContentVehicle;

        @BindView(R.id.item_view_color)
        View viewColor;

        VehiculosPermi vehiculosPermi;

        public ListVehicleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Empties the list and removes every row.
     */
    public void clear() {
        // The count is taken before clearing because afterwards the size is zero, and the removal
        // notice needs the old number of rows. With an empty list the removed range is zero long.
        int size = this.mValues.size();
        this.mValues.clear();
        notifyItemRangeRemoved(0,size);
    }

}
