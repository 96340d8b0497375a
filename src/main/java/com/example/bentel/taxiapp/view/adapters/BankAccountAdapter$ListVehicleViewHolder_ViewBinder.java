/*
 * Passes a bank-account row holder, its finder and its source to a new
 * BankAccountAdapter$ListVehicleViewHolder_ViewBinding, which is returned as the Unbinder.
 */
package com.example.bentel.taxiapp.view.adapters;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BankAccountAdapter$ListVehicleViewHolder_ViewBinder implements ViewBinder<BankAccountAdapter.ListVehicleViewHolder> {
	@Override
	public Unbinder bind(Finder finder, BankAccountAdapter.ListVehicleViewHolder target, Object source) {
		return new BankAccountAdapter$ListVehicleViewHolder_ViewBinding<>(target, finder, source);
	}
}
