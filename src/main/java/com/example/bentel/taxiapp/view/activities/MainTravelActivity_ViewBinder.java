/*
 * Lets ButterKnife bind MainTravelActivity: each bind call builds a new binding, which assigns
 * fields and attaches click listeners immediately, and returns it as the Unbinder.
 */
package com.example.bentel.taxiapp.view.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Gives ButterKnife the binding for MainTravelActivity.
 */
public final class MainTravelActivity_ViewBinder implements ViewBinder<MainTravelActivity> {
  @Override
  public Unbinder bind(Finder finder, MainTravelActivity target, Object source) {
    return new MainTravelActivity_ViewBinding<>(target, finder, source);
  }
}
