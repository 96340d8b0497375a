package com.samsung.android.sdk.camera.impl.internal;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a value type, generic arguments included: an anonymous subclass such as
 * {@code new TypeReferenceForSDK<Range<Integer>>() {}} keeps {@code Range<Integer>}, and
 * {@link #createSpecializedTypeReference} wraps a plain class, primitive classes included.
 */
public abstract class TypeReferenceForSDK<T> {
    private final Type mType;

    protected TypeReferenceForSDK() {
        // getGenericSuperclass of an anonymous subclass holds the written type argument. A raw
        // subclass without one returns a plain Class, and this cast then throws
        // ClassCastException.
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    private TypeReferenceForSDK(Type type) {
        mType = type;
    }

    /**
     * Use this for plain classes such as Integer.class or int[].class. Generic types need the
     * anonymous-subclass form, since a Class cannot carry type arguments.
     */
    public static <T> TypeReferenceForSDK<T> createSpecializedTypeReference(Class<T> klass) {
        return new SpecializedTypeReference<>(klass);
    }

    public Type getType() {
        return mType;
    }

    private static final class SpecializedTypeReference<T> extends TypeReferenceForSDK<T> {
        SpecializedTypeReference(Class<T> klass) {
            // This goes through the private constructor, not the reflective one, which would only
            // find the type variable T here.
            super(klass);
        }
    }
}
