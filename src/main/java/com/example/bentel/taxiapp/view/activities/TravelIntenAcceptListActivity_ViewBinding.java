/*
 * Connects the activity's widgets and click handlers to the inflated layout, and later undoes
 * this. The constructor looks up each view by resource id through the Finder, assigns ten display
 * fields on the target and attaches debounced click listeners to five views. The accept, minus and
 * plus areas all route to onClickAcceptTravel, which tells them apart by id. unbind works only
 * once: it nulls the target's fields, detaches each listener and clears the stored views.
 */
package com.example.bentel.taxiapp.view.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;

public class TravelIntenAcceptListActivity_ViewBinding<T extends TravelIntenAcceptListActivity> implements Unbinder {
  protected T target;

  /**
   * Each click view is kept so that unbind can remove the listener attached to it.
   */
  private View view2131361896;

  private View view2131361822;

  private View view2131362250;

  private View view2131362260;

  private View view2131362321;

  public TravelIntenAcceptListActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.nameTextView = finder.findRequiredViewAsType(source, R.id.item_name, "field 'nameTextView'", TextView.class);
    target.item_payment = finder.findRequiredViewAsType(source, R.id.item_payment, "field 'item_payment'", TextView.class);
    target.inicioTravel = finder.findRequiredViewAsType(source, R.id.item_inicio, "field 'inicioTravel'", TextView.class);
    target.finTravel = finder.findRequiredViewAsType(source, R.id.item_fin, "field 'finTravel'", TextView.class);
    target.precioTravel = finder.findRequiredViewAsType(source, R.id.item_precio, "field 'precioTravel'", TextView.class);
    target.minusPrice = finder.findRequiredViewAsType(source, R.id.minus_price, "field 'minusPrice'", TextView.class);
    target.morePrice = finder.findRequiredViewAsType(source, R.id.more_price, "field 'morePrice'", TextView.class);
    target.acceptNow = finder.findRequiredViewAsType(source, R.id.accept_now, "field 'acceptNow'", TextView.class);
    target.contentProgress = finder.findRequiredViewAsType(source, R.id.content_progress, "field 'contentProgress'", ProgressBar.class);
    target.timeTravel = finder.findRequiredViewAsType(source, R.id.timeTravel, "field 'timeTravel'", TextView.class);
    view = finder.findRequiredView(source, R.id.act_select_vehicle_back, "method 'onClickBackView'");
    view2131361896 = view;
    // DebouncingOnClickListener ignores a click that follows another before the main thread has
    // re-enabled clicking, so a fast double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBackView(p0);
      }
    });
    // These three click areas share one handler, which branches on the clicked view's id.
    view = finder.findRequiredView(source, R.id.accept_now_content, "method 'onClickAcceptTravel'");
    view2131361822 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAcceptTravel(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.minus_price_content, "method 'onClickAcceptTravel'");
    view2131362250 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAcceptTravel(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.more_price_content, "method 'onClickAcceptTravel'");
    view2131362260 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAcceptTravel(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.omitir, "method 'onClickOmitir'");
    view2131362321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOmitir(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nameTextView = null;
    target.item_payment = null;
    target.inicioTravel = null;
    target.finTravel = null;
    target.precioTravel = null;
    target.minusPrice = null;
    target.morePrice = null;
    target.acceptNow = null;
    target.contentProgress = null;
    target.timeTravel = null;

    view2131361896.setOnClickListener(null);
    view2131361896 = null;
    view2131361822.setOnClickListener(null);
    view2131361822 = null;
    view2131362250.setOnClickListener(null);
    view2131362250 = null;
    view2131362260.setOnClickListener(null);
    view2131362260 = null;
    view2131362321.setOnClickListener(null);
    view2131362321 = null;

    this.target = null;
  }
}
