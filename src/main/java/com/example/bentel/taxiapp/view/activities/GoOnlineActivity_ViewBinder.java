/*
 * Lets ButterKnife bind GoOnlineActivity: each bind call builds a new binding that fills the
 * activity's view fields from source at once and returns it as the Unbinder.
 */
package com.example.bentel.taxiapp.view.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Gives ButterKnife the binding for GoOnlineActivity.
 */
public final class GoOnlineActivity_ViewBinder implements ViewBinder<GoOnlineActivity> {
  @Override
  public Unbinder bind(Finder finder, GoOnlineActivity target, Object source) {
    return new GoOnlineActivity_ViewBinding<>(target, finder, source);
  }
}
