/*
 * Wires a SelectVehicleActivity to its layout. Five fields are filled from views found by id. Two
 * of them, the back button and the SOS layout, are also clickable: each is looked up once with
 * findRequiredView, cast into the field's type with castView, and given a debounced listener that
 * calls selectVehicleBack or onSosTravelClick. unbind nulls all five fields, removes both
 * listeners and clears the target; a second call throws.
 */
package com.example.bentel.taxiapp.view.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class SelectVehicleActivity_ViewBinding<T extends SelectVehicleActivity> implements Unbinder {
  protected T target;

  private View view2131296259;

  private View view2131296345;

  public SelectVehicleActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click binding, so the description names both.
    // castView then checks that the view is an ImageButton before storing it.
    view = finder.findRequiredView(source, R.id.act_select_vehicle_back, "field 'mBackImageButton' and method 'selectVehicleBack'");
    target.mBackImageButton = finder.castView(view, R.id.act_select_vehicle_back, "field 'mBackImageButton'", ImageButton.class);
    view2131296259 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectVehicleBack();
      }
    });
    target.mSelectVehicleRecyclerView = finder.findRequiredViewAsType(source, R.id.act_select_vehicle, "field 'mSelectVehicleRecyclerView'", RecyclerView.class);
    target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.act_select_vehicle_title, "field 'mTitleTextView'", TextView.class);
    target.mNoContentFrameLayout = finder.findRequiredViewAsType(source, R.id.act_select_vehicle_no_content, "field 'mNoContentFrameLayout'", FrameLayout.class);
    // The same found view must be a LinearLayout for the field and also receives the SOS click
    // listener.
    view = finder.findRequiredView(source, R.id.act_sos_travel, "field 'sosTravelLinearLayout' and method 'onSosTravelClick'");
    target.sosTravelLinearLayout = finder.castView(view, R.id.act_sos_travel, "field 'sosTravelLinearLayout'", LinearLayout.class);
    view2131296345 = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBackImageButton = null;
    target.mSelectVehicleRecyclerView = null;
    target.mTitleTextView = null;
    target.mNoContentFrameLayout = null;
    target.sosTravelLinearLayout = null;

    // The binding's own view references are used here because the target's fields were already
    // nulled above.
    view2131296259.setOnClickListener(null);
    view2131296259 = null;
    view2131296345.setOnClickListener(null);
    view2131296345 = null;

    this.target = null;
  }
}
