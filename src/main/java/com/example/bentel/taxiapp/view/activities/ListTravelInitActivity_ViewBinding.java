/*
 * Fills the activity's two bound view fields from the layout and clears them again on unbind.
 */
package com.example.bentel.taxiapp.view.activities;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;
import com.suke.widget.SwitchButton;

public class ListTravelInitActivity_ViewBinding<T extends ListTravelInitActivity> implements Unbinder {
  protected T target;

  public ListTravelInitActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted field name goes into that error.
    target.contentRecyclerView = finder.findRequiredViewAsType(source, R.id.act_content_data, "field 'contentRecyclerView'", RecyclerView.class);
    target.statusHomeSwitchButton = finder.findRequiredViewAsType(source, R.id.fr_status_home, "field 'statusHomeSwitchButton'", SwitchButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is cleared after the first unbind, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contentRecyclerView = null;
    target.statusHomeSwitchButton = null;

    this.target = null;
  }
}
