/*
 * Butter Knife entry point for dataType2: bind returns a ViewBinding that fills the target's views
 * from source, and that binding is also the Unbinder.
 */
package com.example.bentel.taxiapp.view.adapters;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessageAdapter$ListVehicleViewHolder$dataType2_ViewBinder implements ViewBinder<MessageAdapter.ListVehicleViewHolder.dataType2> {
  @Override
  public Unbinder bind(Finder finder, MessageAdapter.ListVehicleViewHolder.dataType2 target, Object source) {
    return new MessageAdapter$ListVehicleViewHolder$dataType2_ViewBinding<>(target, finder, source);
  }
}
