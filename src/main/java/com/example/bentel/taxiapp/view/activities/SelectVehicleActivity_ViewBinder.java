/*
 * Creates the SelectVehicleActivity_ViewBinding for a target and source, returning it as the
 * Unbinder that later clears those bindings.
 */
package com.example.bentel.taxiapp.view.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectVehicleActivity_ViewBinder implements ViewBinder<SelectVehicleActivity> {
  @Override
  public Unbinder bind(Finder finder, SelectVehicleActivity target, Object source) {
    return new SelectVehicleActivity_ViewBinding<>(target, finder, source);
  }
}
