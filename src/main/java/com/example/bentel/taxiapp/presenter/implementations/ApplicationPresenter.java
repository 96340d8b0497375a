/*
 * Sets up process-wide infrastructure: the constructor runs Utils.initializeSSLContext right away,
 * and init then installs the default Realm configuration and gives Prefs its default context, so
 * init must run before code that opens the default Realm or reads Prefs.
 */
package com.example.bentel.taxiapp.presenter.implementations;

import android.content.Context;

import com.example.bentel.taxiapp.background.library.Utils;

import io.dflabs.lib.utils.Prefs;
import io.realm.Realm;
import io.realm.RealmConfiguration;

public class ApplicationPresenter{

    private Context mContext;

    public ApplicationPresenter(Context context) {
        mContext = context;
        Utils.initializeSSLContext(mContext);
    }


    public void init() {
        setupRealm();
        setupPreferences();
    }

    private void setupRealm() {
        // deleteRealmIfMigrationNeeded makes Realm wipe the default file instead of failing when
        // the stored schema no longer matches.
        RealmConfiguration configuration = new RealmConfiguration.Builder(mContext)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(configuration);
    }

    private void setupPreferences() {
        Prefs.setDefaultContext(mContext);
    }

}
