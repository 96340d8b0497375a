/*
 * Backs a ListView of account-statement entries, one row each. A row shows a running row number,
 * the execution date reordered to day/month/year, the description as the reference, and amounts.
 * Row views are reused through convertView, and the inflater is fetched from the context on first
 * use and kept. Row backgrounds alternate: light gray on even positions and white on odd ones.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.model.EstadoCuentaListResponse;

import java.util.List;

public class EstadoAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<EstadoCuentaListResponse> movieItems;

    public EstadoAdapter(Context context, List<EstadoCuentaListResponse> movieItems) {
        this.context = context;
        this.movieItems = movieItems  ;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_estado_cuenta, parent, false);

        LinearLayout content_title = (LinearLayout) convertView.findViewById(R.id.content_title);
        TextView fecha_          = (TextView) convertView.findViewById(R.id.fecha);
        TextView referencia_     = (TextView) convertView.findViewById(R.id.ferencia);
        TextView monto_          = (TextView) convertView.findViewById(R.id.monto);
        TextView importe_        = (TextView) convertView.findViewById(R.id.importe);
        TextView saldoActual_    = (TextView) convertView.findViewById(R.id.saldo_Actual);
        TextView count_    = (TextView) convertView.findViewById(R.id.count);

        // Row numbers start at 1, so position 0 shows "1".
        count_.setText((position + 1)+"");

        if (position % 2 == 0)
            content_title.setBackgroundColor(Color.parseColor("#F5F5F5"));
        else
            content_title.setBackgroundColor(Color.parseColor("#ffffff"));

        // fechaEjecucion looks like "2018-01-29 07:55:49.0"
        String []format_date =  movieItems.get(position).fechaEjecucion.split(" ");
        // Keeps only the date part and splits it at the hyphens into year, month and day, which
        // the next line prints in reverse order, so "YYYY-MM-DD" becomes "DD/MM/YYYY". A value
        // with fewer than two hyphens throws when the day index is read.
        format_date= format_date[0].split("-");
        fecha_.setText(format_date[2]+"/"+format_date[1]+"/"+format_date[0]);
        referencia_.setText(movieItems.get(position).descripcion);
        monto_.setText("$ " + movieItems.get(position).saldoActual);
        importe_.setText(movieItems.get(position).importe );
        saldoActual_.setText("$ " + movieItems.get(position).saldoActual);

         return convertView;
    }
}
