package com.samsung.android.sdk.camera;

import android.hardware.camera2.CameraMetadata;

import com.samsung.android.sdk.camera.internal.PublicKey;
import com.samsung.android.sdk.camera.internal.SDKUtil;
import com.samsung.android.sdk.camera.internal.SamsungVendorKey;
import com.samsung.android.sdk.camera.internal.SyntheticKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the typed views over platform camera metadata; keys are the @PublicKey constants of the
 * subclass.
 */
public abstract class SCameraMetadata<TKey> {
    private final CameraMetadata<?> mMetadata;

    SCameraMetadata(CameraMetadata<?> metadata) {
        mMetadata = metadata;
    }

    protected abstract <T> T getProtected(TKey key);

    protected abstract Class<TKey> getKeyClass();

    /**
     * The keys that hold a value in this metadata.
     */
    public List<TKey> getKeys() {
        // The filter is the platform keys this metadata reports. The result is a fresh list
        // wrapped read-only.
        return Collections.unmodifiableList(getKeysStatic(getClass(), getKeyClass(), this, mMetadata.getKeys()));
    }

    /**
     * Collects the @PublicKey constants of type whose platform key exists: a vendor key when the
     * device knows its tag, a synthetic key always, any other key when filterKeys (if given) holds
     * it. With an instance, keys without a value there are left out.
     */
    static <TKey> ArrayList<TKey> getKeysStatic(Class<?> type, Class<TKey> keyClass, SCameraMetadata<TKey> instance,
                                                List<?> filterKeys) {
        ArrayList<TKey> keyList = new ArrayList<>();
        // Only fields declared on type itself are scanned, not inherited ones.
        for (Field field : type.getDeclaredFields()) {
            // The field type must be keyClass or a supertype of it.
            if (!field.getType().isAssignableFrom(keyClass) || !field.isAnnotationPresent(PublicKey.class)) {
                continue;
            }
            TKey key;
            try {
                // With a null instance this reads static fields only. @PublicKey fields must be
                // accessible from here, or the AssertionError below is thrown.
                key = keyClass.cast(field.get(instance));
            } catch (IllegalAccessException e) {
                throw new AssertionError("Can't get IllegalAccessException", e);
            }
            Object platformKey = getPlatformKey(key);
            // Key types other than the three below, or keys without a platform key, are skipped.
            if (platformKey == null || (instance != null && instance.getProtected(key) == null)) {
                continue;
            }
            if (field.isAnnotationPresent(SamsungVendorKey.class) ? SDKUtil.isVendorTagExist(platformKey)
                    : field.isAnnotationPresent(SyntheticKey.class) || filterKeys == null || filterKeys.contains(platformKey)) {
                keyList.add(key);
            }
        }
        return keyList;
    }

    private static Object getPlatformKey(Object key) {
        if (key instanceof SCameraCharacteristics.Key) {
            return ((SCameraCharacteristics.Key<?>) key).mKey;
        } else if (key instanceof SCaptureResult.Key) {
            return ((SCaptureResult.Key<?>) key).mKey;
        } else if (key instanceof SCaptureRequest.Key) {
            return ((SCaptureRequest.Key<?>) key).mKey;
        }
        return null;
    }
}
