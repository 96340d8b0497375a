/*
 * Binds a HomeFragment to its views. The constructor finds each view by id in the source, casts it
 * to the field's type and stores it in the fragment; the three arrow buttons and the SOS button
 * also get click listeners that call the fragment's toggle and SOS methods. The clicked views are
 * kept in fields so that unbind can remove their listeners. unbind sets every field it filled back
 * to null and then forgets the target; calling it a second time throws IllegalStateException.
 */
package com.example.bentel.taxiapp.view.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.bentel.taxiapp.R;
import com.suke.widget.SwitchButton;

public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
  /**
   * The bound fragment; null means the bindings were already cleared.
   */
  protected T target;

  /**
   * This field and the next three each keep a view that got a click listener, so unbind can detach
   * it.
   */
  private View view2131362512;

  private View view2131362511;

  private View view2131362513;

  private View view2131361901;

  public HomeFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is missing or the view has another type, so each id must
    // exist in the layout passed to bind.
    target.content_base = finder.findRequiredViewAsType(source, R.id.content_base, "field 'content_base'", LinearLayout.class);
    target.statusHomeSwitchButton = finder.findRequiredViewAsType(source, R.id.fr_status_home, "field 'statusHomeSwitchButton'", SwitchButton.class);
    target.statusHomeTextView = finder.findRequiredViewAsType(source, R.id.fr_title_status_home, "field 'statusHomeTextView'", TextView.class);
    // The view is found once and used twice: cast into the field, and given the click listener.
    // The description text names both in error messages.
    view = finder.findRequiredView(source, R.id.up_hidden_conten, "field 'UphiddenContenImageButton' and method 'upHiddenContenClick'");
    target.UphiddenContenImageButton = finder.castView(view, R.id.up_hidden_conten, "field 'UphiddenContenImageButton'", ImageButton.class);
    view2131362512 = view;
    // The debouncing listener ignores a second click that arrives before the next frame, so a fast
    // double tap toggles the section once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.upHiddenContenClick();
      }
    });
    view = finder.findRequiredView(source, R.id.up_hidden_base_conten, "field 'up_hidden_base_conten' and method 'up_hidden_base_conten'");
    target.up_hidden_base_conten = finder.castView(view, R.id.up_hidden_base_conten, "field 'up_hidden_base_conten'", ImageButton.class);
    view2131362511 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.up_hidden_base_conten();
      }
    });
    view = finder.findRequiredView(source, R.id.up_hidden_conten_message, "field 'up_hidden_conten_message' and method 'up_hidden_conten_message'");
    target.up_hidden_conten_message = finder.castView(view, R.id.up_hidden_conten_message, "field 'up_hidden_conten_message'", ImageButton.class);
    view2131362513 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.up_hidden_conten_message();
      }
    });
    // The remaining views only fill fields and get no listeners.
    target.mSelectVehicleRecyclerView = finder.findRequiredViewAsType(source, R.id.act_select_vehicle, "field 'mSelectVehicleRecyclerView'", RecyclerView.class);
    target.contentBaseContentLayout = finder.findRequiredViewAsType(source, R.id.content_base_content, "field 'contentBaseContentLayout'", LinearLayout.class);
    target.contentEstadisticasContentLayout = finder.findRequiredViewAsType(source, R.id.content_estadisticas_content, "field 'contentEstadisticasContentLayout'", LinearLayout.class);
    target.content_mensajes_content = finder.findRequiredViewAsType(source, R.id.content_mensajes_content, "field 'content_mensajes_content'", LinearLayout.class);
    target.content_message = finder.findRequiredViewAsType(source, R.id.content_message, "field 'content_message'", LinearLayout.class);
    target.precio_total = finder.findRequiredViewAsType(source, R.id.precio_total, "field 'precio_total'", TextView.class);
    target.mBaseSwitchButton = finder.findRequiredViewAsType(source, R.id.fr_base_home, "field 'mBaseSwitchButton'", SwitchButton.class);
    target.count_turn = finder.findRequiredViewAsType(source, R.id.count_turn, "field 'count_turn'", TextView.class);
    target.saldo_Actual = finder.findRequiredViewAsType(source, R.id.saldo_Actual, "field 'saldo_Actual'", TextView.class);
    target.contet_color = finder.findRequiredViewAsType(source, R.id.contet_color, "field 'contet_color'", LinearLayout.class);
    target.name_driver = finder.findRequiredViewAsType(source, R.id.name_driver, "field 'name_driver'", TextView.class);
    target.plate_driver = finder.findRequiredViewAsType(source, R.id.plate_driver, "field 'plate_driver'", TextView.class);
    // The SOS button fills no fragment field; it is kept here only so unbind can detach its
    // listener.
    view = finder.findRequiredView(source, R.id.act_sos_travel, "method 'onSosTravelClick'");
    view2131361901 = view;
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
    // A second unbind fails here because target was set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this, fragment methods that use these views throw NullPointerException unless they
    // catch it.
    target.content_base = null;
    target.statusHomeSwitchButton = null;
    target.statusHomeTextView = null;
    target.UphiddenContenImageButton = null;
    target.up_hidden_base_conten = null;
    target.up_hidden_conten_message = null;
    target.mSelectVehicleRecyclerView = null;
    target.contentBaseContentLayout = null;
    target.contentEstadisticasContentLayout = null;
    target.content_mensajes_content = null;
    target.content_message = null;
    target.precio_total = null;
    target.mBaseSwitchButton = null;
    target.count_turn = null;
    target.saldo_Actual = null;
    target.contet_color = null;
    target.name_driver = null;
    target.plate_driver = null;

    // Detaching the listeners stops the views from calling into the fragment after unbind.
    view2131362512.setOnClickListener(null);
    view2131362512 = null;
    view2131362511.setOnClickListener(null);
    view2131362511 = null;
    view2131362513.setOnClickListener(null);
    view2131362513 = null;
    view2131361901.setOnClickListener(null);
    view2131361901 = null;

    // Marks the binding as cleared for the check at the top of unbind.
    this.target = null;
  }
}
