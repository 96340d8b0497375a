/*
 * Gives ButterKnife a factory for DialogNewCuentaActivity: bind builds the matching ViewBinding,
 * which finds the views and is returned as the Unbinder.
 */
package com.example.bentel.taxiapp.view.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DialogNewCuentaActivity_ViewBinder implements ViewBinder<DialogNewCuentaActivity> {
  @Override public Unbinder bind(Finder finder, DialogNewCuentaActivity target, Object source) {
    return new DialogNewCuentaActivity_ViewBinding<>(target, finder, source);
  }
}
