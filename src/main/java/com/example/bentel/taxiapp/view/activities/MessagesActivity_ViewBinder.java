/*
 * Gives ButterKnife a binder for MessagesActivity: each bind call wires the views and clicks and
 * returns the wiring as its Unbinder.
 */
package com.example.bentel.taxiapp.view.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessagesActivity_ViewBinder implements ViewBinder<MessagesActivity> {
  @Override
  public Unbinder bind(Finder finder, MessagesActivity target, Object source) {
    return new MessagesActivity_ViewBinding<>(target, finder, source);
  }
}
