/*
 * Holds named parameters for a native processor as strings: set encodes a value, get decodes it
 * with the type that the key's type reference gives. Each key pairs the wire name with that type
 * reference. All public methods are synchronized on the instance, so set, get, flatten and
 * unflatten don't interleave across threads.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.util.Range;
import android.util.Size;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters exchanged with a native processor. Values are kept in their flattened text form,
 * "name=value" pairs joined by ';', so every get decodes a fresh object and flatten/unflatten copy
 * the whole set. Supported value types: Integer, int[], Size, Size[], Range&lt;Integer&gt; and
 * String[] (whose elements must not contain ',' or ';').
 */
public final class NativeProcessorParameters {
    public static final Key<Size[]> STILL_SIZE_LIST =
            new Key<>("still-size-list", TypeReferenceForSDK.createSpecializedTypeReference(Size[].class));
    public static final Key<Size[]> STREAM_SIZE_LIST =
            new Key<>("stream-size-list", TypeReferenceForSDK.createSpecializedTypeReference(Size[].class));
    public static final Key<String[]> AVAILABLE_KEY_LIST =
            new Key<>("available-key-list", TypeReferenceForSDK.createSpecializedTypeReference(String[].class));

    /**
     * LinkedHashMap keeps first-insertion order, so flatten lists entries in the order they were
     * first set or unflattened; overwriting a name keeps its place.
     */
    private final Map<String, String> mValues = new LinkedHashMap<>();

    public NativeProcessorParameters() {
    }

    /**
     * A null value removes the entry.
     */
    public synchronized <T> void set(Key<T> key, T value) {
        if (value == null) {
            mValues.remove(key.getName());
        } else {
            // Example: a Size[] of 1920x1080 and 640x480 is stored as "1920x1080,640x480", since
            // Size prints as width x height.
            mValues.put(key.getName(), encode(value));
        }
    }

    /**
     * Returns null when the entry is absent.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Key<T> key) {
        String value = mValues.get(key.getName());
        // The key's type reference picks the decoder; a stored string that doesn't parse as that
        // type throws from decode, for example NumberFormatException for an Integer.
        return value == null ? null : (T) decode(value, key.mTypeReference.getType());
    }

    public synchronized String flatten() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : mValues.entrySet()) {
            // ';' goes only between pairs, so two entries give "a=1;b=2" with no trailing
            // separator.
            if (builder.length() > 0) {
                builder.append(';');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * Replaces every value with those of a string made by flatten().
     */
    public synchronized void unflatten(String flattened) {
        mValues.clear();
        // Pairs with no '=' or with an empty name (separator at index 0) are skipped; a value
        // keeps any further '=' it contains, since only the first one splits.
        for (String pair : flattened.split(";")) {
            int separator = pair.indexOf('=');
            if (separator > 0) {
                mValues.put(pair.substring(0, separator), pair.substring(separator + 1));
            }
        }
    }

    private static String encode(Object value) {
        StringBuilder builder = new StringBuilder();
        if (value instanceof int[]) {
            for (int element : (int[]) value) {
                // A comma is written before every element after the first: {1, 2, 3} becomes
                // "1,2,3".
                builder.append(builder.length() > 0 ? "," : "").append(element);
            }
        } else if (value instanceof Object[]) {
            for (Object element : (Object[]) value) {
                builder.append(builder.length() > 0 ? "," : "").append(element);
            }
        } else if (value instanceof Range) {
            builder.append(((Range<?>) value).getLower()).append(',').append(((Range<?>) value).getUpper());
        } else {
            builder.append(value);
        }
        return builder.toString();
    }

    private static Object decode(String value, Type type) {
        // An empty stored value decodes to an empty array for the array types rather than to one
        // empty element.
        String[] parts = value.isEmpty() ? new String[0] : value.split(",");
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(value);
        } else if (type == Size.class) {
            return Size.parseSize(value);
        } else if (type == String[].class) {
            return parts;
        } else if (type == int[].class) {
            int[] result = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                result[i] = Integer.parseInt(parts[i]);
            }
            return result;
        } else if (type == Size[].class) {
            Size[] result = new Size[parts.length];
            for (int i = 0; i < parts.length; i++) {
                result[i] = Size.parseSize(parts[i]);
            }
            return result;
        } else if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == Range.class) {
            // A Range is stored as "lower,upper", so "15,30" becomes the range [15, 30]; Range's
            // constructor still rejects a lower bound above the upper one.
            return new Range<>(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]));
        }
        throw new IllegalArgumentException("Unsupported parameter type " + type);
    }

    public static final class Key<T> {
        private final String mName;
        private final TypeReferenceForSDK<T> mTypeReference;

        public Key(String name, TypeReferenceForSDK<T> typeReference) {
            mName = name;
            mTypeReference = typeReference;
        }

        public String getName() {
            return mName;
        }
    }
}
