/*
 * Each check throws NullPointerException or IllegalArgumentException, with a message built from
 * the given name, when an argument breaks its rule.
 */
package com.samsung.android.sdk.camera.impl.internal;

import java.util.Collection;

/**
 * Argument checks shared by the SDK; each returns its argument so it can be used inline.
 */
public final class Precondition {
    private Precondition() {
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /**
     * Both bounds are inclusive.
     */
    public static int checkArgumentInRange(int value, int lower, int upper, String valueName) {
        if (value < lower || value > upper) {
            // Example: value 12 with bounds 0 and 10 and valueName "count" gives "count is out of
            // range of [0, 10] (too high)".
            throw new IllegalArgumentException(String.format("%s is out of range of [%d, %d] (too %s)",
                    valueName, lower, upper, value < lower ? "low" : "high"));
        }
        return value;
    }

    public static <C extends Collection<T>, T> C checkCollectionElementsNotNull(C collection, String valueName) {
        checkNotNull(collection, valueName + " must not be null");
        int index = 0;
        for (T element : collection) {
            if (element == null) {
                // index counts in the collection's iteration order, so the message names the first
                // null met, such as "items[2] must not be null".
                throw new NullPointerException(String.format("%s[%d] must not be null", valueName, index));
            }
            index++;
        }
        return collection;
    }
}
