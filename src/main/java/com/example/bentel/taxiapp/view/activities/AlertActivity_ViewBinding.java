/*
 * Connects an AlertActivity to its layout. The constructor looks up two TextViews and a
 * RelativeLayout into the activity's fields, and it attaches click listeners that call the
 * activity's handlers for the maps, act_content_whatsapp_travel, SOS-accept and finish-travel
 * views. Each clicked view is also kept in a private field so that unbind can remove its listener
 * later. unbind clears the fields and the listeners, and it can run only once.
 */
package com.example.bentel.taxiapp.view.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class AlertActivity_ViewBinding<T extends AlertActivity> implements Unbinder {
  protected T target;

  /**
   * Holds a clicked view only so that unbind can remove its listener. It is set once, in the
   * constructor.
   */
  private View view2131361889;

  private View view2131361877;

  private View view2131361857;

  private View view2131361879;

  /**
   * Each quoted description names the field or method in the error raised when that id is missing
   * from the layout or has the wrong view type. Binding stops at the first such view.
   */
  public AlertActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.act_address_travel = finder.findRequiredViewAsType(source, R.id.act_address_travel, "field 'act_address_travel'", TextView.class);
    target.act_user_name_travel_1 = finder.findRequiredViewAsType(source, R.id.act_user_name_travel_1, "field 'act_user_name_travel_1'", TextView.class);
    target.content_alert = finder.findRequiredViewAsType(source, R.id.content_alert, "field 'content_alert'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.act_maps_travel, "method 'act_maps_travel'");
    view2131361889 = view;
    // DebouncingOnClickListener ignores a rapid repeat click, so a double tap calls the handler
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.act_maps_travel();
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
    // One view drives two handlers. A click runs act_acept_sos first and then onAceptSosClick with
    // the clicked view, in that order.
    view = finder.findRequiredView(source, R.id.act_acept_sos, "method 'act_acept_sos' and method 'onAceptSosClick'");
    view2131361857 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.act_acept_sos();
        target.onAceptSosClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.act_finish_travel, "method 'act_finish_travel'");
    view2131361879 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.act_finish_travel();
      }
    });
  }

  /**
   * target is nulled at the end, so a second call throws. Removing the listeners stops the views
   * from keeping the activity reachable through the anonymous classes.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.act_address_travel = null;
    target.act_user_name_travel_1 = null;
    target.content_alert = null;

    view2131361889.setOnClickListener(null);
    view2131361889 = null;
    view2131361877.setOnClickListener(null);
    view2131361877 = null;
    view2131361857.setOnClickListener(null);
    view2131361857 = null;
    view2131361879.setOnClickListener(null);
    view2131361879 = null;

    this.target = null;
  }
}
