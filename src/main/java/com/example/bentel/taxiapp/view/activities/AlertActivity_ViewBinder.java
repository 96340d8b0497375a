/*
 * Gives ButterKnife a factory for AlertActivity: bind builds an AlertActivity_ViewBinding, whose
 * constructor finds the views and which is returned as the Unbinder.
 */
package com.example.bentel.taxiapp.view.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AlertActivity_ViewBinder implements ViewBinder<AlertActivity> {
  @Override public Unbinder bind(Finder finder, AlertActivity target, Object source) {
    return new AlertActivity_ViewBinding<>(target, finder, source);
  }
}
