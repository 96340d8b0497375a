/*
 * Fills four fields of a payment-reference row holder in its constructor. Three are typed lookups
 * that fail on a missing id or wrong type. viewColor uses the untyped findRequiredView because
 * that field is a plain View. unbind nulls all four fields and the target, and a second call
 * throws.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class RefPayAdapter$ListVehicleViewHolder_ViewBinding<T extends RefPayAdapter.ListVehicleViewHolder> implements Unbinder {
  protected T target;

  public RefPayAdapter$ListVehicleViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.txtBrandVehicle = finder.findRequiredViewAsType(source, R.id.item_brand_vehicle, "field 'txtBrandVehicle'", TextView.class);
    target.txtplateVehicle = finder.findRequiredViewAsType(source, R.id.item_plate_vehicle, "field 'txtplateVehicle'", TextView.class);
    target.txtContentVehicle = finder.findRequiredViewAsType(source, R.id.item_content_vehicle, "field 'txtContentVehicle'", FrameLayout.class);
    target.viewColor = finder.findRequiredView(source, R.id.item_view_color, "field 'viewColor'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtBrandVehicle = null;
    target.txtplateVehicle = null;
    target.txtContentVehicle = null;
    target.viewColor = null;

    this.target = null;
  }
}
