/*
 * Lists account-statement entries in a RecyclerView using one row layout in two styles, chosen by
 * the index passed to the constructor. With index 2, each row is a monthly summary showing the
 * month name, amount, formatted date and trip count, with the detail block hidden. Any other index
 * shows per-entry detail: a day-based heading, amount, date, optional trip count, time, start
 * address, total and description. Rows have no click handling, and clear empties the caller's own
 * list.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.model.EstadoCuentaListResponse;

import java.util.List;

public class CuentasAdapter extends RecyclerView.Adapter<CuentasAdapter.ListVehicleViewHolder> {

  private Context mContext;
  private List<EstadoCuentaListResponse> mValues;
  private int typeView;
  /**
   * Indexed by month number minus one, so a mes of "3" selects Marzo; values outside 1 to 12
   * throw.
   */
  final String[] ListMonth = {  "Enero", "Febrero", "Marzo", "Abril",
      "Mayo", "Junio", "Julio", "Agosto",
      "Septiembre", "Octubre", "Noviembre", "Diciembre"
  };


  public CuentasAdapter(Context context, List<EstadoCuentaListResponse> estadoCuentaListResponses, int index) {
    mContext = context;
    mValues = estadoCuentaListResponses;
    typeView = index;
  }

  @NonNull
  @Override
  public ListVehicleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.estado_cuenta_item, parent, false);
    return new ListVehicleViewHolder(viewItem);
  }

  @Override
  public void onBindViewHolder(final ListVehicleViewHolder holder, int position) {
    final EstadoCuentaListResponse estadoCuentaListResponse = mValues.get(position);

    if (typeView == 2) {
      holder.saldo.setText("Saldo - " + ListMonth[Integer.parseInt(estadoCuentaListResponse.mes) - 1] );
      holder.cantidad.setText("MXN $ " + estadoCuentaListResponse.importe);
      try {
        // If the date part before the first space cannot be formatted, the description is shown in
        // its place.
        holder.fecha.setVisibility(View.VISIBLE);
        holder.fecha.setText(Utils.formatterDayString(estadoCuentaListResponse.fechaEjecucion.split(" ")[0]));
      } catch (Exception e) {
        holder.fecha.setText(estadoCuentaListResponse.descripcion);
      }
      // A null trip count leaves the text empty; otherwise the text reads, for example, "4
      // Viajes".
      holder.viajes.setText(estadoCuentaListResponse.viajes != null ? estadoCuentaListResponse.viajes + " Viajes" : "");
      holder.content_type_two.setVisibility(View.GONE);
    } else {
      // Only the text before the first space of fechaEjecucion, the date part, is passed to the
      // formatter, and any failure here is not caught.
      holder.saldo.setText("Saldo - " + Utils.formatterDayStringDay(estadoCuentaListResponse.fechaEjecucion.split(" ")[0]));
      holder.cantidad.setText("MXN $ " + estadoCuentaListResponse.importe);
      try {
        holder.fecha.setText(Utils.formatterDayString(estadoCuentaListResponse.fechaEjecucion.split(" ")[0]));
      } catch (Exception e) {
        holder.fecha.setText("");
      }
      // In this style the trip view is hidden entirely when the count is null, rather than left
      // blank as in the monthly style.
      if (estadoCuentaListResponse.viajes != null) {
        holder.viajes.setText(estadoCuentaListResponse.viajes != null ? estadoCuentaListResponse.viajes + " Viajes" : "");
        holder.viajes.setVisibility(View.VISIBLE);
      } else {
        holder.viajes.setVisibility(View.GONE);
      }
      // time part without the fractional seconds
      holder.hora.setText(estadoCuentaListResponse.fechaEjecucion.split(" ")[1].split("\\.")[0]);
      holder.address.setText(estadoCuentaListResponse.inicioAddress);
      holder.pago_total.setText(estadoCuentaListResponse.importe);
      holder.tipo_pago.setText(estadoCuentaListResponse.descripcion);
      holder.content_type_two.setVisibility(View.VISIBLE);
    }

  }

  @Override
  public int getItemCount() {
    return mValues.size();
  }

  /**
   * Empties the list and removes every row.
   */
  public void clear() {
    // The size is read before clearing so the removal notice covers every old row instead of zero
    // rows.
    final int size = mValues.size();
    mValues.clear();
    notifyItemRangeRemoved(0, size);
  }

  class ListVehicleViewHolder extends RecyclerView.ViewHolder {
    TextView saldo;
    TextView fecha;
    TextView cantidad;
    TextView viajes;

    LinearLayout content_type_two;
    TextView address;
    TextView tipo_pago;
    TextView hora;
    TextView pago_total;

    public ListVehicleViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}
