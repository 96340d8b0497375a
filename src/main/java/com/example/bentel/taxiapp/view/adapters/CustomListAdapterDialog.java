/*
 * Backs a choice list with a list of ItemCuenta. The count and items come straight from that list,
 * and each row's id is its position. Each row is the custom_list_item view, reused when one is
 * offered, showing the item's nombre.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.model.ItemCuenta;

import java.util.List;

/**
 * Rows of a bank or account-type choice list, each showing the entry's name.
 */
public class CustomListAdapterDialog extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, not copied, so it reflects whatever list the caller passed in.
     */
    private List<ItemCuenta> items;

    public CustomListAdapterDialog(Context context, List<ItemCuenta> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and only a missing one is inflated.
        if (convertView == null) {
            // The layout's root must be a TextView, since the row is cast to one before its text
            // is set.
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_list_item, parent, false);
        }
        ((TextView) convertView).setText(items.get(position).nombre);
        return convertView;
    }
}
