/*
 * Wraps a platform CaptureRequest so SCameraMetadata can list and read its keys; getProtected
 * looks up each SCaptureRequest.Key's platform key in the wrapped request.
 */
package com.samsung.android.sdk.camera;

import android.hardware.camera2.CaptureRequest;

/**
 * SDK view of a platform CaptureRequest.
 */
public final class SCaptureRequest extends SCameraMetadata<SCaptureRequest.Key<?>> {
    final CaptureRequest mRequest;

    SCaptureRequest(CaptureRequest request) {
        super(request);
        mRequest = request;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <T> T getProtected(Key<?> key) {
        return key.mKey == null ? null : (T) mRequest.get(key.mKey);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Class<Key<?>> getKeyClass() {
        // A class literal can't carry the wildcard type argument, so the raw Class is cast.
        return (Class) Key.class;
    }

    public static final class Key<T> {
        final CaptureRequest.Key<T> mKey;

        private Key(CaptureRequest.Key<T> key) {
            mKey = key;
        }
    }
}
