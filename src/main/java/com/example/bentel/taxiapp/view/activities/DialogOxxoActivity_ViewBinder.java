/*
 * Gives ButterKnife a factory for DialogOxxoActivity: bind builds the matching ViewBinding, which
 * finds its two views.
 */
package com.example.bentel.taxiapp.view.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DialogOxxoActivity_ViewBinder implements ViewBinder<DialogOxxoActivity> {
  @Override public Unbinder bind(Finder finder, DialogOxxoActivity target, Object source) {
    return new DialogOxxoActivity_ViewBinding<>(target, finder, source);
  }
}
