package com.samsung.android.sdk.camera.processor;

import com.samsung.android.sdk.camera.impl.internal.NativeProcessorParameters;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.internal.TypeReferenceForSDK;

/**
 * The parameters of a processor, read and written with the Key constants of the processor's
 * class. A key the processor does not keep reads as null.
 */
public abstract class SCameraProcessorParameter {

    /**
     * Names of the keys the processor supports.
     */
    public static final Key<String[]> AVAILABLE_KEY_LIST =
            new Key<>(NativeProcessorParameters.AVAILABLE_KEY_LIST.getName(), String[].class);

    /**
     * keyHolderClass is the processor class whose Key constants apply; the implementation keeps it
     * and reports it from getKeyHolderClass().
     */
    protected SCameraProcessorParameter(Class<?> keyHolderClass) {
    }

    /**
     * Returns the class passed to the constructor. Its Key constants are the ones these parameters
     * honour.
     */
    protected abstract Class<?> getKeyHolderClass();

    protected abstract <T> T getBase(Key<T> key, TypeReferenceForSDK<T> typeRef);

    protected abstract <T> void setBase(Key<T> key, TypeReferenceForSDK<T> typeRef, T value);

    public <T> T get(Key<T> key) {
        // A null key fails here, before the implementation sees it.
        Precondition.checkNotNull(key, "key must not null");
        // The key's type reference travels with it, so the implementation can convert generic
        // values such as Range<Integer> as well as plain classes.
        return getBase(key, key.mTypeReference);
    }

    public <T> void set(Key<T> key, T value) {
        Precondition.checkNotNull(key, "key must not null");
        // The value is not checked here. Null or out-of-range values reach setBase as given.
        setBase(key, key.mTypeReference, value);
    }

    public static final class Key<T> {
        private final String mName;
        private final TypeReferenceForSDK<T> mTypeReference;

        /**
         * Both constructors are package-private, so only this package defines keys.
         */
        Key(String name, Class<T> type) {
            this(name, TypeReferenceForSDK.createSpecializedTypeReference(type));
        }

        Key(String name, TypeReferenceForSDK<T> typeReference) {
            mName = name;
            mTypeReference = typeReference;
        }

        public String getName() {
            return mName;
        }
    }
}
