/*
 * Stand-in for Realm's RealmConfiguration (io.realm, old 1.x API). The real library is native and can't load
 * on the JVM; the app only configures Realm and never stores data in it. Called members only.
 */
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    final File file;
    /**
     * Stub Realm ignores this key, whereas real Realm encrypts the file with it.
     */
    final byte[] encryptionKey;
    final boolean deleteIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        file = new File(builder.context.getFilesDir(), "default.realm");
        encryptionKey = builder.encryptionKey;
        deleteIfMigrationNeeded = builder.deleteIfMigrationNeeded;
    }

    public static class Builder {
        private final Context context;
        private byte[] encryptionKey;
        private boolean deleteIfMigrationNeeded;

        public Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("A non-null Context must be provided");
            this.context = context;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null || key.length != 64) throw new IllegalArgumentException("The key must be 64 bytes");
            encryptionKey = key.clone();
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
