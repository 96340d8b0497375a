/*
 * Creates the binding object that fills a vehicle row holder's views. Its constructor does the
 * lookups at once, and the Unbinder it returns clears them later.
 */
package com.example.bentel.taxiapp.view.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VehicleAdapter$ListVehicleViewHolder_ViewBinder implements ViewBinder<VehicleAdapter.ListVehicleViewHolder> {
  @Override
  @NonNull
  public Unbinder bind(@NonNull Finder finder, @NonNull VehicleAdapter.ListVehicleViewHolder target, @Nullable Object source) {
    return new VehicleAdapter$ListVehicleViewHolder_ViewBinding<>(target, finder, source);
  }
}
