/*
 * Presenter that only stores the route callback it receives and adds no methods beyond the base
 * presenter's construction.
 */
package com.example.bentel.taxiapp.presenter.implementations;

import android.content.Context;

import com.example.bentel.taxiapp.presenter.callback.OnRouteReceived;

public class RoutesController extends RealmPresenter {
    OnRouteReceived myCallback;

    public RoutesController(final Context context, OnRouteReceived OnRouteReceived) {
        super(context);
        myCallback = OnRouteReceived;
    }
}
