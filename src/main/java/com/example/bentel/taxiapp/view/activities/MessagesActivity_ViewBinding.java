/*
 * Connects MessagesActivity to its layout. The constructor looks up each view by id, stores it in
 * the activity's fields, and attaches click listeners that call selectVehicleBack and
 * onSosTravelClick. It keeps the target and both clicked views so unbind can clear the fields,
 * detach the listeners and drop its references.
 */
package com.example.bentel.taxiapp.view.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class MessagesActivity_ViewBinding<T extends MessagesActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove its listener.
   */
  private View selectVehicleBackView;

  private View sosTravelView;

  public MessagesActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing from the layout or, for typed lookups, if the
    // view has a different class.
    target.mSelectVehicleRecyclerView = finder.findRequiredViewAsType(source, R.id.act_select_vehicle, "field 'mSelectVehicleRecyclerView'", RecyclerView.class);
    target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.act_select_vehicle_title, "field 'mTitleTextView'", TextView.class);
    target.mNoContentFrameLayout = finder.findRequiredViewAsType(source, R.id.act_select_vehicle_no_content, "field 'mNoContentFrameLayout'", FrameLayout.class);
    view = finder.findRequiredView(source, R.id.act_select_vehicle_back, "method 'selectVehicleBack'");
    selectVehicleBackView = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, so a double tap
    // does not call the method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectVehicleBack();
      }
    });
    view = finder.findRequiredView(source, R.id.act_sos_travel, "method 'onSosTravelClick'");
    sosTravelView = view;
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
    // target is nulled at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSelectVehicleRecyclerView = null;
    target.mTitleTextView = null;
    target.mNoContentFrameLayout = null;

    // The listeners capture target, so detaching them releases the activity.
    selectVehicleBackView.setOnClickListener(null);
    selectVehicleBackView = null;
    sosTravelView.setOnClickListener(null);
    sosTravelView = null;

    this.target = null;
  }
}
