/*
 * Fills the eight view fields of a select-travel row holder from a source by resource id, and
 * clears them again on unbind. The constructor runs on the UI thread and binds every field before
 * it returns. unbind nulls each field and drops its reference to the holder, so it can succeed
 * only once.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class SelectTravelListAdapter$ListViewHolder_ViewBinding<T extends SelectTravelListAdapter.ListViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SelectTravelListAdapter$ListViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source or the view has another type; the
    // quoted text names the field in that error.
    target.nameTextView = finder.findRequiredViewAsType(source, R.id.item_name, "field 'nameTextView'", TextView.class);
    target.inicioTravel = finder.findRequiredViewAsType(source, R.id.item_inicio, "field 'inicioTravel'", TextView.class);
    target.finTravel = finder.findRequiredViewAsType(source, R.id.item_fin, "field 'finTravel'", TextView.class);
    target.precioTravel = finder.findRequiredViewAsType(source, R.id.item_precio, "field 'precioTravel'", TextView.class);
    target.distanciaTextView = finder.findRequiredViewAsType(source, R.id.item_distnace, "field 'distanciaTextView'", TextView.class);
    target.item_pago = finder.findRequiredViewAsType(source, R.id.item_pago, "field 'item_pago'", TextView.class);
    target.contentLinearLayout = finder.findRequiredViewAsType(source, R.id.item_content_survey, "field 'contentLinearLayout'", LinearLayout.class);
    target.contentFrameLayout = finder.findRequiredViewAsType(source, R.id.item_content_count, "field 'contentFrameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nameTextView = null;
    target.inicioTravel = null;
    target.finTravel = null;
    target.precioTravel = null;
    target.distanciaTextView = null;
    target.item_pago = null;
    target.contentLinearLayout = null;
    target.contentFrameLayout = null;

    this.target = null;
  }
}
