/*
 * Stand-in for io.dflabs.lib.mvp.BasePresenter (a library no registry serves): a presenter bound to a Context,
 * with the lifecycle hooks that the app's presenters override. Called members only.
 */
package io.dflabs.lib.mvp;

import android.content.Context;

public class BasePresenter {
    protected final Context context;

    public BasePresenter(Context context) {
        this.context = context;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }
}
