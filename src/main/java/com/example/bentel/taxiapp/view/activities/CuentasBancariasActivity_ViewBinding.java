/*
 * Connects CuentasBancariasActivity to its layout. The constructor finds the recycler, the title
 * text and the no-content frame and stores them in the activity's fields. It also makes the
 * add-account and SOS views call frAddCuentasBancarias and onSosTravelClick through debounced
 * listeners. Both clicked views are kept so that unbind can remove their listeners, and a second
 * unbind throws.
 */
package com.example.bentel.taxiapp.view.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class CuentasBancariasActivity_ViewBinding<T extends CuentasBancariasActivity> implements Unbinder {
  protected T target;

  /**
   * These fields are kept only for unbind, which removes each view's listener and then drops the
   * reference.
   */
  private View view2131361858;

  private View view2131361901;

  /**
   * A missing id or a wrong view type stops binding with an error that names the field or method
   * in the quoted text.
   */
  public CuentasBancariasActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mBankAccountRecyclerView = finder.findRequiredViewAsType(source, R.id.act_bank_account, "field 'mBankAccountRecyclerView'", RecyclerView.class);
    target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.act_bank_account_title, "field 'mTitleTextView'", TextView.class);
    target.mNoContentFrameLayout = finder.findRequiredViewAsType(source, R.id.act_bank_account_no_content, "field 'mNoContentFrameLayout'", FrameLayout.class);
    view = finder.findRequiredView(source, R.id.act_add_bank_account, "method 'frAddCuentasBancarias'");
    view2131361858 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.frAddCuentasBancarias();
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
   * Fields are nulled before the listeners are removed, and target is nulled last, which makes any
   * later call throw.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBankAccountRecyclerView = null;
    target.mTitleTextView = null;
    target.mNoContentFrameLayout = null;

    view2131361858.setOnClickListener(null);
    view2131361858 = null;
    view2131361901.setOnClickListener(null);
    view2131361901 = null;

    this.target = null;
  }
}
