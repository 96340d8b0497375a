/*
 * Resolves reflective handles into camera SDK helper classes once, at class load, and exposes
 * static wrappers that build Image objects and camera2 metadata keys through them. On a Samsung
 * device the static block picks each handle from a jar loaded from a system framework path on API
 * 23 and above, or from classes bundled with the app on API 22 and below. A handle is left null
 * when neither source applies. The wrappers share those static handles and either throw, return
 * null or return false when one is missing, so callers can check isInitialized first. It also
 * looks up public camera2 key constants by field name, gates log output on one fixed loggable tag,
 * and forwards image-usage events to a listener set at run time.
 */
package com.samsung.android.sdk.camera.internal;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Build;

import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.camera.impl.internal.NativeUtil;
import com.samsung.android.sdk.camera.impl.internal.ProcessorImageUtil;
import com.samsung.android.sdk.camera.impl.internal.TypeReferenceForSDK;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * <p>Utility Class for dynamic-jar based Component</p>
 *
 * @hide
 */
@SuppressWarnings("unchecked")
public class SDKUtil {
    private static final String TAG = "SEC_SDK/" + SDKUtil.class.getSimpleName();
    /**
     * Type codes sent as the third element of the createKey argument array, telling the key maker
     * which camera2 key kind to build: 0 for characteristics, 1 for capture requests, 2 for
     * capture results.
     */
    private static final int KEY_CHARACTERISTIC = 0;
    private static final int KEY_CAPTURE_REQUEST = 1;
    private static final int KEY_CAPTURE_RESULT = 2;

    private static final String PROCESSOR_IMAGE_IMPL_NAME = "com.samsung.android.sdk.camera.impl.internal.ProcessorImageImpl";
    private static final String KEY_MAKER_NAME = "com.samsung.android.sdk.camera.impl.internal.KeyMaker";

    private static final String EMBEDDED_PROCESSOR_IMAGE_IMPL_NAME = "com.samsung.android.sdk.camera.impl.internal.ProcessorImageEmbed";
    private static final String EMBEDDED_KEY_MAKE_NAME = "com.samsung.android.sdk.camera.impl.internal.KeyMakerEmbed";

    /**
     * Sent as the first argument of every reflective constructor and method call below; nothing in
     * this class changes it.
     */
    private static int VERSION_CODE = 1;
    private static ClassLoader mClassLoader = null;
    /**
     * These four handles are written only by the static block and stay null on non-Samsung devices
     * or when a lookup fails.
     */
    private static Constructor<?> mProcessorImageConstructor = null;
    private static Method mReleaseHeapMethod = null;
    private static Method mKeyMakerMethod = null;
    private static Method mKeyExistMethod = null;

    static {
        // Every handle is resolved only on Samsung devices; elsewhere all four stay null, which
        // isInitialized and the key-creating methods treat as a non-Samsung case rather than as a
        // failure.
        if (SsdkVendorCheck.isSamsungDevice()) {
            // Built before any lookup below, because the preloaded class names are resolved
            // through it; with ProcessorImageUtil's loader as parent, delegation goes there first,
            // so SDK classes shared with the app come from one loader.
            mClassLoader = new PathClassLoader("/system/framework/scamera_sdk_util.jar", ProcessorImageUtil.class.getClassLoader());

            try {
                // Looked up on NativeUtil at every API level, unlike the three handles below, and
                // later handed to each image implementation that createImage constructs.
                mReleaseHeapMethod = NativeUtil.class.getMethod("releaseNativeHeap", ByteBuffer.class);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "No Native Heap Release Method,", e);
                mReleaseHeapMethod = null;
            }

            // On API 23 and above the preloaded jar is tried first; Class.forName with initialize
            // set to true also runs the loaded class's static initializers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    mProcessorImageConstructor = Class.forName(PROCESSOR_IMAGE_IMPL_NAME, true, mClassLoader).getConstructor(int.class, Object[].class);
                    Log.v(TAG, "Processor Image Impl. from preloaded jar.");
                } catch (NoSuchMethodException | ClassNotFoundException e) {
                    Log.v(TAG, "No Processor Image Impl. Fallback to embedded one.");
                    mProcessorImageConstructor = null;
                }
            }

            // Reached when the preloaded lookup failed or was skipped. The embedded class, found
            // through this class's own loader, is accepted only up to API 22, so on API 24 without
            // the preloaded class the constructor stays null and createImage throws.
            if (mProcessorImageConstructor == null) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    try {
                        mProcessorImageConstructor = Class.forName(EMBEDDED_PROCESSOR_IMAGE_IMPL_NAME).getConstructor(int.class, Object[].class);
                        Log.v(TAG, "Processor Image Impl. from embedded jar.");
                    } catch (NoSuchMethodException | ClassNotFoundException e) {
                        Log.e(TAG, "No Processor Image Embed. This should not be happend.", e);
                        mProcessorImageConstructor = null;
                    }
                } else {
                    mProcessorImageConstructor = null;
                    Log.e(TAG, "No preloaded sdk util and non-compatible embeded sdk util. (IMAGE_IMPL)");
                }
            }

            // Same preloaded-then-embedded order as the image constructor; the (int, Object[])
            // signature matches how the create*Key methods call it with VERSION_CODE and an
            // argument array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    mKeyMakerMethod = Class.forName(KEY_MAKER_NAME, true, mClassLoader).getMethod("createKey", int.class, Object[].class);
                    Log.v(TAG, "Key Maker createKey Impl. from preloaded jar.");
                } catch (NoSuchMethodException | ClassNotFoundException e) {
                    Log.v(TAG, "No Key Maker createKey Impl. Fallback to embedded one.");
                    mKeyMakerMethod = null;
                }
            }

            if (mKeyMakerMethod == null) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    try {
                        mKeyMakerMethod = Class.forName(EMBEDDED_KEY_MAKE_NAME).getMethod("createKey", int.class, Object[].class);
                        Log.v(TAG, "Key Maker createKey Impl. from embedded jar.");
                    } catch (NoSuchMethodException | ClassNotFoundException e) {
                        Log.e(TAG, "No Key Maker createKey Impl Embed. This should not be happend.", e);
                        mKeyMakerMethod = null;
                    }
                } else {
                    mKeyMakerMethod = null;
                    Log.e(TAG, "No preloaded sdk util and non-compatible embeded sdk util. (createKey)");
                }
            }

            // Same two-step lookup for isKeyExist, which isVendorTagExist calls with the key as
            // the single array element.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    mKeyExistMethod = Class.forName(KEY_MAKER_NAME, true, mClassLoader).getMethod("isKeyExist", int.class, Object[].class);
                    Log.v(TAG, "Key Maker isKeyExist Impl. from preloaded jar.");
                } catch (NoSuchMethodException | ClassNotFoundException e) {
                    Log.v(TAG, "No Key Maker isKeyExist Impl. Fallback to embedded one.");
                    mKeyExistMethod = null;
                }
            }

            if (mKeyExistMethod == null) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    try {
                        mKeyExistMethod = Class.forName(EMBEDDED_KEY_MAKE_NAME).getMethod("isKeyExist", int.class, Object[].class);
                        Log.v(TAG, "Key Maker isKeyExist Impl. from embedded jar.");
                    } catch (NoSuchMethodException | ClassNotFoundException e) {
                        Log.e(TAG, "No Key Maker isKeyExist Impl Embed. This should not be happend.", e);
                        mKeyExistMethod = null;
                    }
                } else {
                    mKeyExistMethod = null;
                    Log.e(TAG, "No preloaded sdk util and non-compatible embeded sdk util. (isKeyExist)");
                }
            }
        }
    }

    private SDKUtil() {
    }

    /**
     * Returns true on any non-Samsung device even though every handle is null there, so true means
     * either that nothing was needed or that all four handles were found; a single missing handle
     * on a Samsung device gives false.
     */
    public static boolean isInitialized() {
        if (!SsdkVendorCheck.isSamsungDevice()) {
            return true;
        }

        if (mKeyExistMethod == null || mKeyMakerMethod == null || mProcessorImageConstructor == null || mReleaseHeapMethod == null) {
            return false;
        }

        return true;
    }

    /**
     * Wraps a native buffer as an Image through the reflectively found implementation class.
     * Unlike the key methods it has no vendor check, so on a non-Samsung device the null release
     * handle makes it throw.
     */
    public static Image createImage(ByteBuffer nativeImage, int width, int height, int format, boolean hasBuffer) {
        if (mReleaseHeapMethod == null) {
            throw new RuntimeException("Fail to find Native Heap Release.");
        }

        Constructor<?> cons = mProcessorImageConstructor;
        if (cons == null) {
            throw new RuntimeException("Fail to find Image instance constructor.");
        }

        Object object = null;
        try {
            // The argument array order (buffer, width, height, format, hasBuffer, release method)
            // must match what the implementation constructor reads, since the array is passed
            // through without any checking here.
            object = cons.newInstance(VERSION_CODE, new Object[]{nativeImage, width, height, format, hasBuffer, mReleaseHeapMethod});
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "Fail to create Image Instance.", e);
            // The cause is only written to the log; the thrown exception carries just the message.
            throw new RuntimeException("Fail to create Image Instance.");
        }

        return (Image) object;
    }

    /**
     * Finds a constant declared directly on CameraCharacteristics by its Java field name and reads
     * it as a static field. A name missing from the running platform's class gives null instead of
     * throwing, so callers can probe for keys that only some API levels declare. getDeclaredField
     * also finds non-public fields, but reading them without setAccessible raises
     * IllegalAccessException, which likewise ends in null.
     */
    public static <T> CameraCharacteristics.Key<T> acquireCameraCharacteristicsKey(String keyName) {
        Field field = null;
        try {
            field = CameraCharacteristics.class.getDeclaredField(keyName);
        } catch (NoSuchFieldException e) {
            Log.v(TAG, "No CameraCharacteristics.Key defined with name : " + keyName);
            return null;
        }

        Object object = null;
        try {
            object = field.get(null);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.v(TAG, "Unable to access CameraCharacteristics.Key defined with name : " + keyName);
            return null;
        }
        return (CameraCharacteristics.Key<T>) object;
    }

    /**
     * Same name-based lookup as acquireCameraCharacteristicsKey, run against CaptureRequest.
     */
    public static <T> CaptureRequest.Key<T> acquireCaptureRequestKey(String keyName) {
        Field field = null;
        try {
            field = CaptureRequest.class.getDeclaredField(keyName);
        } catch (NoSuchFieldException e) {
            Log.v(TAG, "No CaptureRequest.Key defined with name : " + keyName);
            return null;
        }

        Object object = null;
        try {
            object = field.get(null);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.v(TAG, "Unable to access CaptureRequest.Key defined with name : " + keyName);
            return null;
        }
        return (CaptureRequest.Key<T>) object;
    }

    /**
     * Same name-based lookup, run against CaptureResult.
     */
    public static <T> CaptureResult.Key<T> acquireCaptureResultKey(String keyName) {
        Field field = null;
        try {
            field = CaptureResult.class.getDeclaredField(keyName);
        } catch (NoSuchFieldException e) {
            Log.v(TAG, "No CaptureResult.Key defined with name : " + keyName);
            return null;
        }

        Object object = null;
        try {
            object = field.get(null);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.v(TAG, "Unable to access CaptureResult.Key defined with name : " + keyName);
            return null;
        }
        return (CaptureResult.Key<T>) object;
    }

    /**
     * On a Samsung device it builds a key through the key maker; elsewhere it returns null without
     * trying. A missing key maker throws, while a failure inside the invoked call is logged and
     * turns into null, so callers must handle both outcomes.
     */
    public static <T> CameraCharacteristics.Key<T> createCameraCharacteristicsKey(String name, TypeReferenceForSDK<T> typeRef) {
        if (!SsdkVendorCheck.isSamsungDevice()) {
            return null;
        }

        Method method = mKeyMakerMethod;
        if (method == null) {
            throw new RuntimeException("Fail to create key.");
        }

        Object object = null;
        try {
            // The name, the runtime Type taken from the type reference and the kind code 0 form
            // the array; the two createKey siblings differ only in the kind code, 2 for results
            // and 1 for requests.
            object = method.invoke(null, VERSION_CODE, new Object[]{name, typeRef.getType(), KEY_CHARACTERISTIC});
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "Fail to create Camera Key.", e);
            object = null;
        }

        return (CameraCharacteristics.Key<T>) object;
    }

    /**
     * Same flow as createCameraCharacteristicsKey, building a CaptureResult key.
     */
    public static <T> CaptureResult.Key<T> createCaptureResultKey(String name, TypeReferenceForSDK<T> typeRef) {
        if (!SsdkVendorCheck.isSamsungDevice()) {
            return null;
        }

        Method method = mKeyMakerMethod;
        if (method == null) {
            throw new RuntimeException("Fail to create key.");
        }

        Object object = null;
        try {
            object = method.invoke(null, VERSION_CODE, new Object[]{name, typeRef.getType(), KEY_CAPTURE_RESULT});
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "Fail to create Camera Key.", e);
            object = null;
        }

        return (CaptureResult.Key<T>) object;
    }

    /**
     * Same flow as createCameraCharacteristicsKey, building a CaptureRequest key.
     */
    public static <T> CaptureRequest.Key<T> createCaptureRequestKey(String name, TypeReferenceForSDK<T> typeRef) {
        if (!SsdkVendorCheck.isSamsungDevice()) {
            return null;
        }

        Method method = mKeyMakerMethod;
        if (method == null) {
            throw new RuntimeException("Fail to create key.");
        }

        Object object = null;
        try {
            object = method.invoke(null, VERSION_CODE, new Object[]{name, typeRef.getType(), KEY_CAPTURE_REQUEST});
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "Fail to create Camera Key.", e);
            object = null;
        }

        return (CaptureRequest.Key<T>) object;
    }

    /**
     * Has no vendor check of its own: on non-Samsung devices the handle is null, so the answer is
     * false. An exception from the invoked call is logged and also reported as false.
     */
    public static boolean isVendorTagExist(Object key) {
        Method method = mKeyExistMethod;
        if (method == null) {
            return false;
        }

        boolean result = false;
        try {
            result = (Boolean) method.invoke(null, VERSION_CODE, new Object[]{key});
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "Fail to check Camera Key.", e);
            result = false;
        }

        return result;
    }

    /**
     * Thin wrapper over android.util.Log used throughout this class.
     */
    public static class Log {
        private static boolean isLoggable(int level) {
            // The check always uses the fixed tag, not the tag passed to each method, so a single
            // log-level setting controls debug, info and verbose output for every caller.
            return android.util.Log.isLoggable("SAMSUNG_CAMERA_SDK", level);
        }

        public static void d(String tag, String msg) {
            if (isLoggable(android.util.Log.DEBUG)) {
                android.util.Log.d(tag, msg);
            }
        }

        public static void d(String tag, String msg, Throwable tr) {
            if (isLoggable(android.util.Log.DEBUG)) {
                android.util.Log.d(tag, msg, tr);
            }
        }

        /**
         * Error and warning calls are never filtered, unlike the debug, info and verbose ones.
         */
        public static void e(String tag, String msg) {
            android.util.Log.e(tag, msg);
        }

        public static void e(String tag, String msg, Throwable tr) {
            android.util.Log.e(tag, msg, tr);
        }

        public static void i(String tag, String msg) {
            if (isLoggable(android.util.Log.INFO)) {
                android.util.Log.i(tag, msg);
            }
        }

        public static void i(String tag, String msg, Throwable tr) {
            if (isLoggable(android.util.Log.INFO)) {
                android.util.Log.i(tag, msg, tr);
            }
        }

        public static void v(String tag, String msg) {
            if (isLoggable(android.util.Log.VERBOSE)) {
                android.util.Log.v(tag, msg);
            }
        }

        public static void v(String tag, String msg, Throwable tr) {
            if (isLoggable(android.util.Log.VERBOSE)) {
                android.util.Log.v(tag, msg, tr);
            }
        }

        public static void w(String tag, String msg) {
            android.util.Log.w(tag, msg);
        }

        public static void w(String tag, String msg, Throwable tr) {
            android.util.Log.w(tag, msg, tr);
        }
    }

    /**
     * Both reads and writes of sLogger happen while holding sLoggerLock.
     */
    private static UsageLogger sLogger = null;
    private static final Object sLoggerLock = new Object();
    // Receives a call each time image usage is logged.
    public interface UsageLogger {
        void logUsage();
    }

    /**
     * Passing null clears the listener. Because logImageUsage calls the listener while holding the
     * lock, this call waits until any running logUsage returns.
     */
    public static void setUsageLogger(UsageLogger logger) {
        synchronized (sLoggerLock) {
            sLogger = logger;
        }
    }

    /**
     * Does nothing when no listener is set; otherwise it calls logUsage on the current listener
     * while holding the lock, so a listener swap cannot happen in the middle of the call.
     */
    public static void logImageUsage() {
        synchronized (sLoggerLock) {
            if (sLogger != null) {
                sLogger.logUsage();
            }
        }
    }
}
