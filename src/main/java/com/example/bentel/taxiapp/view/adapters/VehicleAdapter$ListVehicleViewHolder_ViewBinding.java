/*
 * Binds the four views of a vehicle row holder by resource id and clears them on unbind. Three
 * views are checked against their expected classes, and the colour view is taken as a plain View.
 * A missing id throws in the constructor. unbind nulls every field and the holder reference, so a
 * second call throws.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class VehicleAdapter$ListVehicleViewHolder_ViewBinding<T extends VehicleAdapter.ListVehicleViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public VehicleAdapter$ListVehicleViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.txtBrandVehicle = finder.findRequiredViewAsType(source, R.id.item_brand_vehicle, "field 'txtBrandVehicle'", TextView.class);
    target.txtplateVehicle = finder.findRequiredViewAsType(source, R.id.item_plate_vehicle, "field 'txtplateVehicle'", TextView.class);
    target.txtContentVehicle = finder.findRequiredViewAsType(source, R.id.item_content_vehicle, "field 'txtContentVehicle'", FrameLayout.class);
    // No type check here, because the field is declared as View.
    target.viewColor = finder.findRequiredView(source, R.id.item_view_color, "field 'viewColor'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtBrandVehicle = null;
    target.txtplateVehicle = null;
    target.txtContentVehicle = null;
    target.viewColor = null;

    this.target = null;
  }
}
