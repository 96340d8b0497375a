/*
 * Passes an account-statement row holder, its finder and its source to a new
 * CuentasAdapter$ListVehicleViewHolder_ViewBinding, which is returned as the Unbinder.
 */
package com.example.bentel.taxiapp.view.adapters;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CuentasAdapter$ListVehicleViewHolder_ViewBinder implements ViewBinder<CuentasAdapter.ListVehicleViewHolder> {
	@Override
	public Unbinder bind(Finder finder, CuentasAdapter.ListVehicleViewHolder target, Object source) {
		return new CuentasAdapter$ListVehicleViewHolder_ViewBinding<>(target, finder, source);
	}
}
