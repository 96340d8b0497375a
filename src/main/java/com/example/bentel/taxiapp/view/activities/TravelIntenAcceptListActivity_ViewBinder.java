/*
 * Supplies the binding for TravelIntenAcceptListActivity: bind creates a
 * TravelIntenAcceptListActivity_ViewBinding, which does its lookups at once and is returned as the
 * Unbinder.
 */
package com.example.bentel.taxiapp.view.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TravelIntenAcceptListActivity_ViewBinder implements ViewBinder<TravelIntenAcceptListActivity> {
  @Override
  public Unbinder bind(Finder finder, TravelIntenAcceptListActivity target, Object source) {
    return new TravelIntenAcceptListActivity_ViewBinding<>(target, finder, source);
  }
}
