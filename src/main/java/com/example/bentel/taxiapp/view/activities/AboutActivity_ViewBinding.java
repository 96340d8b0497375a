/*
 * Wires AboutActivity's views. It assigns act_phone_about and attaches debouncing click listeners
 * that forward back and WhatsApp taps to the target's methods. A required view that is missing
 * from the layout makes construction fail. unbind reverses every assignment so the activity and
 * its views can be released.
 */
package com.example.bentel.taxiapp.view.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class AboutActivity_ViewBinding<T extends AboutActivity> implements Unbinder {
  protected T target;

  /**
   * The clicked views are kept only so unbind can detach their listeners.
   */
  private View view2131361896;

  private View view2131361877;

  public AboutActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.act_phone_about = finder.findRequiredViewAsType(source, R.id.act_phone_about, "field 'act_phone_about'", TextView.class);
    view = finder.findRequiredView(source, R.id.act_select_vehicle_back, "method 'onClickBackVi'");
    view2131361896 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBackVi(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.act_content_whatsapp_travel, "method 'act_content_whatsapp_travel'");
    view2131361877 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.act_content_whatsapp_travel();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.act_phone_about = null;

    view2131361896.setOnClickListener(null);
    view2131361896 = null;
    view2131361877.setOnClickListener(null);
    view2131361877 = null;

    this.target = null;
  }
}
