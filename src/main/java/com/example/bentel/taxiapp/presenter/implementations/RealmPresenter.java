/*
 * Base presenter that opens an encrypted Realm into mRealm and closes it in onDestroy. The 64-byte
 * key is kept Base64-encoded without padding under "encryptKey" in a private SharedPreferences
 * file named by R.string.encryption_key. With a stored key, it is decoded and used to open the
 * Realm; without one, a fresh SecureRandom key is generated and saved, the existing Realm file for
 * that configuration is deleted, and a new one is opened. onCreate and settingMRealm run the same
 * key steps, so subclasses can open mRealm outside onCreate as well.
 */
package com.example.bentel.taxiapp.presenter.implementations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.example.bentel.taxiapp.R;

import io.dflabs.lib.mvp.BasePresenter;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.security.SecureRandom;

public class RealmPresenter extends BasePresenter {

    /**
     * Null until onCreate or settingMRealm runs; subclasses must not use it before then.
     */
    protected Realm mRealm;

    public RealmPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getResources().getString(R.string.encryption_key), Context.MODE_PRIVATE);
        // An empty result means no key has been stored yet, which selects the create branch below.
        String sharedPrefEncryptKey = sharedPref.getString("encryptKey", "");

        if (sharedPrefEncryptKey != null && !sharedPrefEncryptKey.isEmpty()) {
            // Open the existing database
            SharedPreferences sharedPef = context.getSharedPreferences(
                    context.getResources().getString(R.string.encryption_key),
                    Context.MODE_PRIVATE);
            // Decoding uses NO_PADDING to match the flag used when the key was saved, giving back
            // the same 64 bytes.
            byte[] encryptKey =
                    Base64.decode(
                            sharedPef.getString("encryptKey", "").getBytes(),
                            Base64.NO_PADDING
                    );
            RealmConfiguration configuration = new RealmConfiguration.Builder(context)
                    .encryptionKey(encryptKey)
                    .build();
            mRealm = Realm.getInstance(configuration);
        } else {
            // Create a new strong encryption key
            byte[] encryptKey = new byte[64];
            // Realm requires a 64-byte encryption key, hence the array size.
            new SecureRandom().nextBytes(encryptKey);
            // Create a realm using this key
            // Save this key to SharedPrefs
            String str = Base64.encodeToString(encryptKey, Base64.NO_PADDING);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("encryptKey", str);
            // commit writes synchronously, so the key is on disk before a Realm file is created
            // with it.
            editor.commit();

            RealmConfiguration configuration = new RealmConfiguration.Builder(context)
                    .encryptionKey(encryptKey)
                    .build();
            // A file left from an earlier key could not be opened with the new one, so it is
            // deleted first and its data is lost.
            Realm.deleteRealm(configuration);
            mRealm= Realm.getInstance(configuration);
        }
    }

    /**
     * Repeats the onCreate key logic without calling super.onCreate, for callers that need mRealm
     * set at another point.
     */
    public void settingMRealm() {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getResources().getString(R.string.encryption_key), Context.MODE_PRIVATE);

        String sharedPrefEncryptKey = sharedPref.getString("encryptKey", "");

        if (sharedPrefEncryptKey != null && !sharedPrefEncryptKey.isEmpty()) {
            // Open the existing database
            SharedPreferences sharedPef = context.getSharedPreferences(
                    context.getResources().getString(R.string.encryption_key),
                    Context.MODE_PRIVATE);
            byte[] encryptKey =
                    Base64.decode(
                            sharedPef.getString("encryptKey", "").getBytes(),
                            Base64.NO_PADDING
                    );
            RealmConfiguration configuration = new RealmConfiguration.Builder(context)
                    .encryptionKey(encryptKey)
                    .build();
            mRealm = Realm.getInstance(configuration);
        } else {

            // Create a new strong encryption key
            byte[] encryptKey = new byte[64];
            new SecureRandom().nextBytes(encryptKey);
            // Create a realm using this key
            // Save this key to SharedPrefs
            String str = Base64.encodeToString(encryptKey, Base64.NO_PADDING);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("encryptKey", str);
            editor.commit();

            RealmConfiguration configuration = new RealmConfiguration.Builder(context)
                    .encryptionKey(encryptKey)
                    .build();

            // As in onCreate, any old file is removed because the freshly generated key could not
            // open it.
            Realm.deleteRealm(configuration);
            mRealm=Realm.getInstance(configuration);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a presenter destroyed before mRealm was opened; the isClosed check
        // avoids closing an instance twice.
        if (mRealm != null) {
            if (!mRealm.isClosed()) {
                mRealm.close();
            }
        }
    }
}
