/*
 * Lets ButterKnife bind ListTravelInitActivity by creating a ListTravelInitActivity_ViewBinding
 * for each bind call and returning it as the Unbinder.
 */
package com.example.bentel.taxiapp.view.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ListTravelInitActivity_ViewBinder implements ViewBinder<ListTravelInitActivity> {
  @Override
  public Unbinder bind(Finder finder, ListTravelInitActivity target, Object source) {
    return new ListTravelInitActivity_ViewBinding<>(target, finder, source);
  }
}
