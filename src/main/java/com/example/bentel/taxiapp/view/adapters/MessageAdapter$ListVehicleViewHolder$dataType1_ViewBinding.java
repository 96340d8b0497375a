/*
 * Assigns three views of a message row to a dataType1 target as soon as it is constructed. Each
 * lookup uses findRequiredViewAsType, so a missing id or a wrong view type fails during binding.
 * The date field comes from the item_plate_vehicle id. unbind nulls those fields and the stored
 * target, so calling it a second time throws.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class MessageAdapter$ListVehicleViewHolder$dataType1_ViewBinding<T extends MessageAdapter.ListVehicleViewHolder.dataType1> implements Unbinder {
  protected T target;

  public MessageAdapter$ListVehicleViewHolder$dataType1_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.txtBrandVehicle = finder.findRequiredViewAsType(source, R.id.item_brand_vehicle, "field 'txtBrandVehicle'", TextView.class);
    target.content_follow_read = finder.findRequiredViewAsType(source, R.id.content_follow_read, "field 'content_follow_read'", FrameLayout.class);
    target.dateTextView = finder.findRequiredViewAsType(source, R.id.item_plate_vehicle, "field 'dateTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtBrandVehicle = null;
    target.content_follow_read = null;
    target.dateTextView = null;

    this.target = null;
  }
}
