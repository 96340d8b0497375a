/*
 * Stand-in for Realm (io.realm, old 1.x API): opening, closing and deleting a realm file. The real library is
 * native and can't load on the JVM; the app holds no data in it. Called members only.
 */
package io.realm;

import java.io.File;
import java.io.IOException;

public class Realm {
    private static RealmConfiguration defaultConfiguration;
    private boolean closed;

    private Realm() {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        try {
            configuration.file.getParentFile().mkdirs();
            configuration.file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Could not open " + configuration.file, e);
        }
        return new Realm();
    }

    /**
     * Deletes the file even while instances are open; real Realm throws IllegalStateException
     * then.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        File file = configuration.file;
        return !file.exists() || file.delete();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
