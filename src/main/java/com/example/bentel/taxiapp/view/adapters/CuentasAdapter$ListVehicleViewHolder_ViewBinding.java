/*
 * Finds the nine view fields of an account-statement row holder in the row layout. Each lookup
 * must find its view, and each view must be a TextView, except content_type_two, which must be a
 * LinearLayout. unbind sets those nine fields and then the target to null; a second call throws
 * because the target is already cleared.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class CuentasAdapter$ListVehicleViewHolder_ViewBinding<T extends CuentasAdapter.ListVehicleViewHolder> implements Unbinder {
  protected T target;

  public CuentasAdapter$ListVehicleViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.saldo = finder.findRequiredViewAsType(source, R.id.saldo, "field 'saldo'", TextView.class);
    target.fecha = finder.findRequiredViewAsType(source, R.id.fecha, "field 'fecha'", TextView.class);
    target.cantidad = finder.findRequiredViewAsType(source, R.id.cantidad, "field 'cantidad'", TextView.class);
    target.viajes = finder.findRequiredViewAsType(source, R.id.viajes, "field 'viajes'", TextView.class);
    // The adapter shows or hides this container to switch between its monthly and detailed row
    // styles; address, tipo_pago, hora and pago_total are filled only in the detailed style.
    target.content_type_two = finder.findRequiredViewAsType(source, R.id.content_type_two, "field 'content_type_two'", LinearLayout.class);
    target.address = finder.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.tipo_pago = finder.findRequiredViewAsType(source, R.id.tipo_pago, "field 'tipo_pago'", TextView.class);
    target.hora = finder.findRequiredViewAsType(source, R.id.hora, "field 'hora'", TextView.class);
    target.pago_total = finder.findRequiredViewAsType(source, R.id.pago_total, "field 'pago_total'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.saldo = null;
    target.fecha = null;
    target.cantidad = null;
    target.viajes = null;
    target.content_type_two = null;
    target.address = null;
    target.tipo_pago = null;
    target.hora = null;
    target.pago_total = null;

    this.target = null;
  }
}
