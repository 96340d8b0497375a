/*
 * Creates the binding object that fills a select-travel row holder's view fields. The lookups run
 * at once in that object's constructor, and the Unbinder it returns clears them later.
 */
package com.example.bentel.taxiapp.view.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectTravelListAdapter$ListViewHolder_ViewBinder implements ViewBinder<SelectTravelListAdapter.ListViewHolder> {
  @Override
  @NonNull
  public Unbinder bind(@NonNull Finder finder, @NonNull SelectTravelListAdapter.ListViewHolder target, @Nullable Object source) {
    return new SelectTravelListAdapter$ListViewHolder_ViewBinding<>(target, finder, source);
  }
}
