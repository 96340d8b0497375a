package com.example.bentel.taxiapp.view.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Lets ButterKnife create the binding for RefPagoActivity.
 */
public final class RefPagoActivity_ViewBinder implements ViewBinder<RefPagoActivity> {
  @Override
  public Unbinder bind(Finder finder, RefPagoActivity target, Object source) {
    return new RefPagoActivity_ViewBinding<>(target, finder, source);
  }
}
