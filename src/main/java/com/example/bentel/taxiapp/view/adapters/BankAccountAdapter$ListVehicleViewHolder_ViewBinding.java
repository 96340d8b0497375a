/*
 * Fills the five view fields of a bank-account row holder from the row layout. Each lookup must
 * find its view, and four of them must also match the expected widget type. unbind sets the same
 * five fields and then the target to null; calling it twice throws because the target is already
 * null.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;
import com.suke.widget.SwitchButton;

public class BankAccountAdapter$ListVehicleViewHolder_ViewBinding<T extends BankAccountAdapter.ListVehicleViewHolder> implements Unbinder {
  protected T target;

  public BankAccountAdapter$ListVehicleViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.txtBankNameAccount = finder.findRequiredViewAsType(source, R.id.item_name_bank_account, "field 'txtBankNameAccount'", TextView.class);
    target.txtAccountAccount = finder.findRequiredViewAsType(source, R.id.item_acocunt_account, "field 'txtAccountAccount'", TextView.class);
    target.txtContentVehicle = finder.findRequiredViewAsType(source, R.id.item_content_vehicle, "field 'txtContentVehicle'", FrameLayout.class);
    // Looked up as a plain View with no type check, because the adapter only sets its background
    // color.
    target.viewColor = finder.findRequiredView(source, R.id.item_view_color, "field 'viewColor'");
    target.switchActiveAccount = finder.findRequiredViewAsType(source, R.id.item_active_bank_account, "field 'switchActiveAccount'", SwitchButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtBankNameAccount = null;
    target.txtAccountAccount = null;
    target.txtContentVehicle = null;
    target.viewColor = null;
    target.switchActiveAccount = null;

    this.target = null;
  }
}
