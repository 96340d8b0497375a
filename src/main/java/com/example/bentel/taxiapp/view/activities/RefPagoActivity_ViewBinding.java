package com.example.bentel.taxiapp.view.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

/**
 * Binds the reference list and the add and SOS click handlers; unbind() clears them and may be
 * called only once.
 */
public class RefPagoActivity_ViewBinding<T extends RefPagoActivity> implements Unbinder {
  protected T target;

  private View view2131296322;

  private View view2131296345;

  public RefPagoActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mBankAccountRecyclerView = finder.findRequiredViewAsType(source, R.id.act_bank_account, "field 'mBankAccountRecyclerView'", RecyclerView.class);
    // Both click targets are required, so the layout must contain fr_add_pay_button and
    // act_sos_travel.
    view = finder.findRequiredView(source, R.id.fr_add_pay_button, "method 'frAddPayButton'");
    view2131296322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.frAddPayButton();
      }
    });
    view = finder.findRequiredView(source, R.id.act_sos_travel, "method 'onSosTravelClick'");
    view2131296345 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSosTravelClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBankAccountRecyclerView = null;

    // Listeners are removed before dropping the views so they stop referencing the activity.
    view2131296322.setOnClickListener(null);
    view2131296322 = null;
    view2131296345.setOnClickListener(null);
    view2131296345 = null;

    this.target = null;
  }
}
