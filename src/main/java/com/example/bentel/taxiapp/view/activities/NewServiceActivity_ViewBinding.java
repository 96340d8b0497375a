/*
 * Connects a NewServiceActivity to its layout: the constructor finds eight views by id and stores
 * them in the target's fields, then attaches click listeners that forward the cancel, accept and
 * SOS views to the target's matching methods. Each lookup goes through Finder with a description
 * string naming the field or method. That string appears in the failure message if the id is
 * absent or the view has the wrong type. unbind undoes the constructor: it nulls the fields,
 * detaches the three listeners and drops the target, so each binding can be unbound once.
 */
package com.example.bentel.taxiapp.view.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class NewServiceActivity_ViewBinding<T extends NewServiceActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the cancel view only so unbind can remove its listener later; the next two view fields
   * do the same for the accept and SOS views.
   */
  private View view2131296341;

  private View view2131296335;

  private View view2131296345;

  public NewServiceActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.titleServiceTextView = finder.findRequiredViewAsType(source, R.id.act_title_service, "field 'titleServiceTextView'", TextView.class);
    target.timeServiceTextView = finder.findRequiredViewAsType(source, R.id.act_time_service, "field 'timeServiceTextView'", TextView.class);
    target.nameUserTravelTextView = finder.findRequiredViewAsType(source, R.id.act_name_user_travel, "field 'nameUserTravelTextView'", TextView.class);
    target.addressTravelTextView = finder.findRequiredViewAsType(source, R.id.act_address_travel, "field 'addressTravelTextView'", TextView.class);
    target.distanceTravelTextView = finder.findRequiredViewAsType(source, R.id.act_distance_travel, "field 'distanceTravelTextView'", TextView.class);
    target.timeTravelTextView = finder.findRequiredViewAsType(source, R.id.act_time_travel, "field 'timeTravelTextView'", TextView.class);
    target.typePaymentTravelTextView = finder.findRequiredViewAsType(source, R.id.act_type_paymeny_travel, "field 'typePaymentTravelTextView'", TextView.class);
    target.typePaymentTravelImageView = finder.findRequiredViewAsType(source, R.id.image_type_payment_travel, "field 'typePaymentTravelImageView'", ImageView.class);
    view = finder.findRequiredView(source, R.id.cancel_travel, "method 'cancel_travel'");
    view2131296341 = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still being handled, so a quick double tap reaches cancel_travel once instead of twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel_travel();
      }
    });
    view = finder.findRequiredView(source, R.id.accept_travel, "method 'accept_travel'");
    view2131296335 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accept_travel();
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
    // A second unbind finds target already null and throws here, before it can touch the view
    // fields that were cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleServiceTextView = null;
    target.timeServiceTextView = null;
    target.nameUserTravelTextView = null;
    target.addressTravelTextView = null;
    target.distanceTravelTextView = null;
    target.timeTravelTextView = null;
    target.typePaymentTravelTextView = null;
    target.typePaymentTravelImageView = null;

    // Removing each listener breaks the link from the view back to target that the anonymous
    // listener holds. Dropping the view reference afterwards means the binding keeps neither the
    // views nor the activity.
    view2131296341.setOnClickListener(null);
    view2131296341 = null;
    view2131296335.setOnClickListener(null);
    view2131296335 = null;
    view2131296345.setOnClickListener(null);
    view2131296345 = null;

    this.target = null;
  }
}
