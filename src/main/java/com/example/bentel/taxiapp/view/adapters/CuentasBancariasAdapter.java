/*
 * Backs a ListView of bank accounts. Each row shows the account number and gets a yellow
 * background when estatus is exactly "true", or white otherwise. Row views are reused through
 * convertView. Every getView call looks up the child views again and installs a new click listener
 * tied to that position's account, so a reused row reports the account it currently shows to the
 * callback. The inflater is fetched from the activity on first use and kept.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.model.ListCuentas;
import com.example.bentel.taxiapp.presenter.callback.OnBankAccountCallback;

import java.util.List;

public class CuentasBancariasAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<ListCuentas> movieItems;
    private OnBankAccountCallback onCuentasBancarias;

    public CuentasBancariasAdapter(Activity activity, List<ListCuentas> movieItems, OnBankAccountCallback onCuentasBancarias) {
        this.activity = activity;
        this.movieItems = movieItems  ;
        this.onCuentasBancarias = onCuentasBancarias;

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
        // The id is just the position, so it changes for an account whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses a recycled row when the list provides one; a new layout is inflated only when
        // convertView is null.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.cuenta_bancaria_item, parent, false);

        TextView date_            = (TextView) convertView.findViewById(R.id.date);
        TextView vehicle_            = (TextView) convertView.findViewById(R.id.vehicle);
        CheckBox chk_select_            = (CheckBox) convertView.findViewById(R.id.chk_select);
        FrameLayout content_vehiculo_            = (FrameLayout) convertView.findViewById(R.id.content_vehiculo);


        final ListCuentas  listCuentas= movieItems.get(position);

        date_.setText(listCuentas.cuenta);

        // Compared with the exact literal "true", so any other value, including other
        // capitalizations, gives a white row.
        if (listCuentas.estatus.equals("true")) {
            content_vehiculo_.setBackgroundColor(Color.parseColor("#fcc014"));
        }
        else
            content_vehiculo_.setBackgroundColor(Color.parseColor("#ffffff"));


        convertView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                onCuentasBancarias.onSelectItem(listCuentas);
            }
        });
        return convertView;
    }

}
