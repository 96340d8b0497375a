/*
 * Finds the activity's required views in the source and stores four of them in the target's
 * fields. It also attaches click listeners on two more views that call the target's handler
 * methods. The two clickable views are kept in fields so unbind can detach their listeners. unbind
 * then clears every field and the target, and a second call to unbind throws.
 */
package com.example.bentel.taxiapp.view.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class UniqeMessageActivity_ViewBinding<T extends UniqeMessageActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from the back view.
   */
  private View view2131361896;

  private View view2131361901;

  public UniqeMessageActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.txtBrandVehicle = finder.findRequiredViewAsType(source, R.id.item_brand_vehicle, "field 'txtBrandVehicle'", TextView.class);
    target.date = finder.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.hour = finder.findRequiredViewAsType(source, R.id.hour, "field 'hour'", TextView.class);
    target.image = finder.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    view = finder.findRequiredView(source, R.id.act_select_vehicle_back, "method 'selectVehicleBack' and method 'act_select_vehicle_back'");
    view2131361896 = view;
    // One click runs selectVehicleBack and then act_select_vehicle_back, in that order; the
    // debouncing base class filters out rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectVehicleBack();
        target.act_select_vehicle_back();
      }
    });
    view = finder.findRequiredView(source, R.id.act_sos_travel, "method 'onSosTravelClick'");
    view2131361901 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSosTravelClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a repeat call fails instead of touching views
    // that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtBrandVehicle = null;
    target.date = null;
    target.hour = null;
    target.image = null;

    view2131361896.setOnClickListener(null);
    view2131361896 = null;
    view2131361901.setOnClickListener(null);
    view2131361901 = null;

    this.target = null;
  }
}
