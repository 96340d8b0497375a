/*
 * Binds the reference and amount TextViews of DialogOxxoActivity and adds no click handlers.
 * unbind clears both fields.
 */
package com.example.bentel.taxiapp.view.activities;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class DialogOxxoActivity_ViewBinding<T extends DialogOxxoActivity> implements Unbinder {
  protected T target;

  public DialogOxxoActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.ref_donate_oxxo = finder.findRequiredViewAsType(source, R.id.ref_donate_oxxo, "field 'ref_donate_oxxo'", TextView.class);
    target.amount_pay = finder.findRequiredViewAsType(source, R.id.amount_pay, "field 'amount_pay'", TextView.class);
  }

  /**
   * target is nulled after the fields, so a second call throws.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ref_donate_oxxo = null;
    target.amount_pay = null;

    this.target = null;
  }
}
