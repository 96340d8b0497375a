/*
 * Fills GoOnlineActivity's view fields from source in the constructor and clears them in unbind.
 * No click listeners are set here, so nothing else needs detaching. The binding's only state is
 * the target, which unbind drops, so a second unbind throws.
 */
package com.example.bentel.taxiapp.view.activities;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

/**
 * Binds the online screen's views; its buttons call the activity through android:onClick.
 */
public class GoOnlineActivity_ViewBinding<T extends GoOnlineActivity> implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null target is what marks the bindings as
   * already cleared.
   */
  protected T target;

  /**
   * Each findRequiredViewAsType throws when source has no view with that id or the view is not of
   * the given class, and the quoted field text names the field in that message. The activity's
   * fields are written directly from this class, so they must stay visible to it within the
   * package.
   */
  public GoOnlineActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.FullNameTravel = finder.findRequiredViewAsType(source, R.id.tvFullName, "field 'FullNameTravel'", TextView.class);
    target.distance_km = finder.findRequiredViewAsType(source, R.id.distance_km, "field 'distance_km'", TextView.class);
    target.time_travel = finder.findRequiredViewAsType(source, R.id.time_travel, "field 'time_travel'", TextView.class);
    target.viewButtonMap = finder.findRequiredViewAsType(source, R.id.view_button_map, "field 'viewButtonMap'", Button.class);
    target.viewButtonDissmisMap = finder.findRequiredViewAsType(source, R.id.view_button_dissmiss_map, "field 'viewButtonDissmisMap'", Button.class);
    target.contentMap = finder.findRequiredViewAsType(source, R.id.content_map, "field 'contentMap'", LinearLayout.class);
    target.content_message = finder.findRequiredViewAsType(source, R.id.content_message, "field 'content_message'", LinearLayout.class);
    target.address = finder.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.servicioPendiente = finder.findRequiredViewAsType(source, R.id.servicePendiente, "field 'servicioPendiente'", Button.class);
    target.servicioLLegada = finder.findRequiredViewAsType(source, R.id.servicioLLegada, "field 'servicioLLegada'", Button.class);
    target.content_ocupado = finder.findRequiredViewAsType(source, R.id.content_ocupado, "field 'content_ocupado'", LinearLayout.class);
    // Field names and ids differ here: contentAccept comes from contentButtons and nueServicio
    // from panelPrincipal_Accept, so renaming either side means checking the other.
    target.contentAccept = finder.findRequiredViewAsType(source, R.id.contentButtons, "field 'contentAccept'", FrameLayout.class);
    target.nueServicio = finder.findRequiredViewAsType(source, R.id.panelPrincipal_Accept, "field 'nueServicio'", RelativeLayout.class);
    target.offline_button = finder.findRequiredViewAsType(source, R.id.offline_button, "field 'offline_button'", Button.class);
    target.go_travel = finder.findRequiredViewAsType(source, R.id.go_travel, "field 'go_travel'", ImageButton.class);
    target.finalizarServicio = finder.findRequiredViewAsType(source, R.id.FinishService, "field 'finalizarServicio'", Button.class);
    target.content_status = finder.findRequiredViewAsType(source, R.id.content_status, "field 'content_status'", LinearLayout.class);
    target.NameAddres = finder.findRequiredViewAsType(source, R.id.nameAddres, "field 'NameAddres'", TextView.class);
    target.NameUserTravel = finder.findRequiredViewAsType(source, R.id.nameUserTravel, "field 'NameUserTravel'", TextView.class);
    target.action_whats = finder.findRequiredViewAsType(source, R.id.action_whats, "field 'action_whats'", ImageButton.class);
    target.action_sms = finder.findRequiredViewAsType(source, R.id.action_sms, "field 'action_sms'", ImageButton.class);
    target.multiple_actions = finder.findRequiredViewAsType(source, R.id.multiple_actions, "field 'multiple_actions'", ImageButton.class);
  }

  /**
   * Nulls every view field so the activity keeps no references to its views after unbinding. A
   * second call throws IllegalStateException because target is already null.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.FullNameTravel = null;
    target.distance_km = null;
    target.time_travel = null;
    target.viewButtonMap = null;
    target.viewButtonDissmisMap = null;
    target.contentMap = null;
    target.content_message = null;
    target.address = null;
    target.servicioPendiente = null;
    target.servicioLLegada = null;
    target.content_ocupado = null;
    target.contentAccept = null;
    target.nueServicio = null;
    target.offline_button = null;
    target.go_travel = null;
    target.finalizarServicio = null;
    target.content_status = null;
    target.NameAddres = null;
    target.NameUserTravel = null;
    target.action_whats = null;
    target.action_sms = null;
    target.multiple_actions = null;

    // Cleared last, after the fields, so the guard at the top rejects any later call.
    this.target = null;
  }
}
