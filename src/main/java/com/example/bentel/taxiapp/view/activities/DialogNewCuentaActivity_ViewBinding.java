/*
 * Binds the views of DialogNewCuentaActivity. The tipo_cuenta and list_banco views are each stored
 * as a TextView field and also made clickable to open their pickers. num_cuenta is stored as an
 * EditText, while add_cuenta and act_sos_travel only get click handlers. Each clickable view is
 * kept in a private field so that unbind can remove its listener. unbind clears the three fields
 * and the four listeners, and a second call throws.
 */
package com.example.bentel.taxiapp.view.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class DialogNewCuentaActivity_ViewBinding<T extends DialogNewCuentaActivity> implements Unbinder {
  protected T target;

  /**
   * These fields are kept only for unbind, one for each view that has a click handler.
   */
  private View view2131362482;

  private View view2131362215;

  private View view2131361941;

  private View view2131361901;

  public DialogNewCuentaActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // A single lookup serves both the field and the click handler. castView checks that the view
    // is a TextView before assigning it.
    view = finder.findRequiredView(source, R.id.tipo_cuenta, "field 'tipoCuenta' and method 'tipo_cuenta'");
    target.tipoCuenta = finder.castView(view, R.id.tipo_cuenta, "field 'tipoCuenta'", TextView.class);
    view2131362482 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tipo_cuenta();
      }
    });
    view = finder.findRequiredView(source, R.id.list_banco, "field 'listBanco' and method 'list_banco'");
    target.listBanco = finder.castView(view, R.id.list_banco, "field 'listBanco'", TextView.class);
    view2131362215 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.list_banco();
      }
    });
    target.numCuenta = finder.findRequiredViewAsType(source, R.id.num_cuenta, "field 'numCuenta'", EditText.class);
    view = finder.findRequiredView(source, R.id.add_cuenta, "method 'addCuenta'");
    view2131361941 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // addCuenta is the only handler here that receives the clicked view.
        target.addCuenta(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.act_sos_travel, "method 'onSosTravelClick'");
    view2131361901 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSosTravelClick();
      }
    });
  }

  /**
   * target is nulled last, which makes any later call throw.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tipoCuenta = null;
    target.listBanco = null;
    target.numCuenta = null;

    view2131362482.setOnClickListener(null);
    view2131362482 = null;
    view2131362215.setOnClickListener(null);
    view2131362215 = null;
    view2131361941.setOnClickListener(null);
    view2131361941 = null;
    view2131361901.setOnClickListener(null);
    view2131361901 = null;

    this.target = null;
  }
}
