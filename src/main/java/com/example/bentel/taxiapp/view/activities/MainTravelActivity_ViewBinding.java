/*
 * Connects MainTravelActivity to its layout: the constructor assigns the activity's view fields
 * and sets a click listener on twelve views, each forwarding to one handler method, and unbind
 * undoes both. Every clicked view is also kept in a View field of this class so that unbind can
 * remove its listener. The target is the only shared state, and unbind clears it last, so a second
 * unbind throws.
 */
package com.example.bentel.taxiapp.view.activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

/**
 * Binds the ride screen's views and wires its click handlers; unbind() may be called only once.
 */
public class MainTravelActivity_ViewBinding<T extends MainTravelActivity> implements Unbinder {
  protected T target;

  /**
   * These twelve references exist only for unbind, which removes each listener and then drops the
   * view.
   */
  private View viewContentClockLl;

  private View viewCancelLl;

  private View viewButtonFinishTravel;

  private View viewButtonInitTravel;

  private View viewButtonLlege;

  private View viewContentTalkUserLl;

  private View viewContentMsgUserLl;

  private View viewContentCallUserLl;

  private View viewContentCaLl;

  private View viewContentGmLl;

  private View viewContentMsLl;

  private View viewActSosTravel;

  /**
   * target is final because every anonymous listener below captures it and calls its handler on
   * each click.
   */
  public MainTravelActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Reused for each clicked view: found once with findRequiredView, then cast into the
    // activity's field when there is one, so the field and the listener share the same view.
    View view;
    // findRequiredViewAsType throws when the id is absent from source or the view has another
    // class; the quoted text names the field, or the field and method, in that message.
    target.titleServiceTextView = finder.findRequiredViewAsType(source, R.id.act_ride_title_tv, "field 'titleServiceTextView'", TextView.class);
    target.addressTravelTextView = finder.findRequiredViewAsType(source, R.id.address_travel_tv, "field 'addressTravelTextView'", TextView.class);
    target.userNameTravelTextView = finder.findRequiredViewAsType(source, R.id.user_name_travel_tv, "field 'userNameTravelTextView'", TextView.class);
    // userName1TravelTextView comes from user_name_travel_tv1, a separate view from
    // userNameTravelTextView above.
    target.userName1TravelTextView = finder.findRequiredViewAsType(source, R.id.user_name_travel_tv1, "field 'userName1TravelTextView'", TextView.class);
    target.actPriceTravel = finder.findRequiredViewAsType(source, R.id.act_price_travel, "field 'actPriceTravel'", TextView.class);
    // The field name does not follow the id here (content_talk_message_user_ll), nor does it for
    // contentInitLinearLayout, which comes from content_travel_ll below.
    target.contentCallMsgLinearLayout = finder.findRequiredViewAsType(source, R.id.content_talk_message_user_ll, "field 'contentCallMsgLinearLayout'", LinearLayout.class);
    target.contentClockButtonRelativelayout = finder.findRequiredViewAsType(source, R.id.content_clock_rl, "field 'contentClockButtonRelativelayout'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.content_clock_ll, "field 'content_clock_LinearLayout' and method 'onContentClockClick'");
    target.content_clock_LinearLayout = finder.castView(view, R.id.content_clock_ll, "field 'content_clock_LinearLayout'", LinearLayout.class);
    viewContentClockLl = view;
    // DebouncingOnClickListener drops clicks on any debounced view until a runnable it posts to
    // the main thread has run, so a quick double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentClockClick(p0);
      }
    });
    target.contentFinishLinearLayout = finder.findRequiredViewAsType(source, R.id.content_finish_ll, "field 'contentFinishLinearLayout'", LinearLayout.class);
    target.contentInitLinearLayout = finder.findRequiredViewAsType(source, R.id.content_travel_ll, "field 'contentInitLinearLayout'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.cancel_ll, "field 'cancelLinearLayout' and method 'onCancelClick'");
    target.cancelLinearLayout = finder.castView(view, R.id.cancel_ll, "field 'cancelLinearLayout'", LinearLayout.class);
    viewCancelLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.button_finish_travel, "field 'finishButton' and method 'onFinishTravelClick'");
    target.finishButton = finder.castView(view, R.id.button_finish_travel, "field 'finishButton'", Button.class);
    viewButtonFinishTravel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishTravelClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.button_init_travel, "field 'initButton' and method 'onInitTravelClick'");
    target.initButton = finder.castView(view, R.id.button_init_travel, "field 'initButton'", Button.class);
    viewButtonInitTravel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInitTravelClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.button_llege, "field 'llegueButton' and method 'onLlegeTravelClick'");
    target.llegueButton = finder.castView(view, R.id.button_llege, "field 'llegueButton'", Button.class);
    viewButtonLlege = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onLlegeTravelClick takes no View, so the clicked view is not passed on; onSosTravelClick
        // below is called the same way.
        target.onLlegeTravelClick();
      }
    });
    // A click-only view: no activity field is assigned, only the listener, and the view is held
    // here just for unbind.
    view = finder.findRequiredView(source, R.id.content_talk_user_ll, "method 'onCallUserPhoneClick'");
    viewContentTalkUserLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallUserPhoneClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.content_msg_user_ll, "method 'onMessageUserPhoneClick'");
    viewContentMsgUserLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessageUserPhoneClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.content_call_user_ll, "method 'onCallUserClick'");
    viewContentCallUserLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallUserClick(p0);
      }
    });
    // The ids of the last three click-only views do not spell out their handlers: content_ca_ll
    // calls onWazeOpen, content_gm_ll calls onMapsClick and content_ms_ll calls onWhatsappClick.
    view = finder.findRequiredView(source, R.id.content_ca_ll, "method 'onWazeOpen'");
    viewContentCaLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWazeOpen(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.content_gm_ll, "method 'onMapsClick'");
    viewContentGmLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapsClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.content_ms_ll, "method 'onWhatsappClick'");
    viewContentMsLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWhatsappClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.act_sos_travel, "method 'onSosTravelClick'");
    viewActSosTravel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSosTravelClick();
      }
    });
  }

  /**
   * Fields set through castView, such as finishButton, are nulled along with the others; the
   * click-only views have no activity field to clear.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleServiceTextView = null;
    target.addressTravelTextView = null;
    target.userNameTravelTextView = null;
    target.userName1TravelTextView = null;
    target.actPriceTravel = null;
    target.contentCallMsgLinearLayout = null;
    target.contentClockButtonRelativelayout = null;
    target.content_clock_LinearLayout = null;
    target.contentFinishLinearLayout = null;
    target.contentInitLinearLayout = null;
    target.cancelLinearLayout = null;
    target.finishButton = null;
    target.initButton = null;
    target.llegueButton = null;

    // Each listener holds the activity through target, so removing it keeps a view that outlives
    // the binding from keeping the activity reachable or calling its handlers.
    viewContentClockLl.setOnClickListener(null);
    viewContentClockLl = null;
    viewCancelLl.setOnClickListener(null);
    viewCancelLl = null;
    viewButtonFinishTravel.setOnClickListener(null);
    viewButtonFinishTravel = null;
    viewButtonInitTravel.setOnClickListener(null);
    viewButtonInitTravel = null;
    viewButtonLlege.setOnClickListener(null);
    viewButtonLlege = null;
    viewContentTalkUserLl.setOnClickListener(null);
    viewContentTalkUserLl = null;
    viewContentMsgUserLl.setOnClickListener(null);
    viewContentMsgUserLl = null;
    viewContentCallUserLl.setOnClickListener(null);
    viewContentCallUserLl = null;
    viewContentCaLl.setOnClickListener(null);
    viewContentCaLl = null;
    viewContentGmLl.setOnClickListener(null);
    viewContentGmLl = null;
    viewContentMsLl.setOnClickListener(null);
    viewContentMsLl = null;
    viewActSosTravel.setOnClickListener(null);
    viewActSosTravel = null;

    this.target = null;
  }
}
