/*
 * Gives ButterKnife a factory for CuentasBancariasActivity: bind builds the matching ViewBinding,
 * which finds the views and is returned as the Unbinder.
 */
package com.example.bentel.taxiapp.view.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CuentasBancariasActivity_ViewBinder implements ViewBinder<CuentasBancariasActivity> {
  @Override public Unbinder bind(Finder finder, CuentasBancariasActivity target, Object source) {
    return new CuentasBancariasActivity_ViewBinding<>(target, finder, source);
  }
}
