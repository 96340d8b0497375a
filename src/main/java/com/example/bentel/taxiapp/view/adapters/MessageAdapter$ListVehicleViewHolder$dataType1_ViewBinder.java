/*
 * Butter Knife entry point for dataType1: bind returns a ViewBinding that assigns the holder's
 * views found in source, and that binding serves as the Unbinder.
 */
package com.example.bentel.taxiapp.view.adapters;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessageAdapter$ListVehicleViewHolder$dataType1_ViewBinder implements ViewBinder<MessageAdapter.ListVehicleViewHolder.dataType1> {
  @Override
  public Unbinder bind(Finder finder, MessageAdapter.ListVehicleViewHolder.dataType1 target, Object source) {
    return new MessageAdapter$ListVehicleViewHolder$dataType1_ViewBinding<>(target, finder, source);
  }
}
