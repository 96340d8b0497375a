/*
 * Looks up five required views for a dataType2 target in its constructor: three TextViews, an
 * ImageView and a date view taken from item_plate_vehicle. A missing id or mismatched type fails
 * the binding immediately. unbind clears every field and the stored target, and a repeated unbind
 * throws IllegalStateException.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class MessageAdapter$ListVehicleViewHolder$dataType2_ViewBinding<T extends MessageAdapter.ListVehicleViewHolder.dataType2> implements Unbinder {
  protected T target;

  public MessageAdapter$ListVehicleViewHolder$dataType2_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.txtBrandVehicle = finder.findRequiredViewAsType(source, R.id.item_brand_vehicle, "field 'txtBrandVehicle'", TextView.class);
    target.date = finder.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.hour = finder.findRequiredViewAsType(source, R.id.hour, "field 'hour'", TextView.class);
    target.image = finder.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.dateTextView = finder.findRequiredViewAsType(source, R.id.item_plate_vehicle, "field 'dateTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtBrandVehicle = null;
    target.date = null;
    target.hour = null;
    target.image = null;
    target.dateTextView = null;

    this.target = null;
  }
}
