/*
 * Butter Knife binder for NewServiceActivity: bind returns a new NewServiceActivity_ViewBinding
 * for the given target, finder and source.
 */
package com.example.bentel.taxiapp.view.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewServiceActivity_ViewBinder implements ViewBinder<NewServiceActivity> {
  @Override
  public Unbinder bind(Finder finder, NewServiceActivity target, Object source) {
    return new NewServiceActivity_ViewBinding<>(target, finder, source);
  }
}
