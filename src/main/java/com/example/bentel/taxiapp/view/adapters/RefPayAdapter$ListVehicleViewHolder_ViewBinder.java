/*
 * Butter Knife entry point for RefPayAdapter rows: bind returns a ViewBinding that fills the
 * holder's fields from source and acts as the Unbinder.
 */
package com.example.bentel.taxiapp.view.adapters;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RefPayAdapter$ListVehicleViewHolder_ViewBinder implements ViewBinder<RefPayAdapter.ListVehicleViewHolder> {
  @Override
  public Unbinder bind(Finder finder, RefPayAdapter.ListVehicleViewHolder target, Object source) {
    return new RefPayAdapter$ListVehicleViewHolder_ViewBinding<>(target, finder, source);
  }
}
