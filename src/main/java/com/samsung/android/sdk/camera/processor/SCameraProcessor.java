/*
 * Base for the processors: it holds the context, the offered sizes, the parameter keys the
 * processor kinds share, and two flags that guard the lifecycle. Subclasses implement initialize,
 * deinitialize, parameter access and performClose, and call the protected checks to throw
 * IllegalStateException when a call comes in the wrong state. Only setInitialized changes the
 * initialized flag, so subclasses must call it themselves. close() ties these steps together under
 * the object's lock.
 */
package com.samsung.android.sdk.camera.processor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Size;

import com.samsung.android.sdk.camera.impl.internal.TypeReferenceForSDK;

/**
 * Base of the image processors. A processor is set up with setParameters, started with
 * initialize(), stopped with deinitialize() and released with close(); after close() every call
 * throws IllegalStateException.
 */
public abstract class SCameraProcessor {
    /**
     * Keys built from a plain class wrap that class directly; MULTI_INPUT_COUNT_RANGE below needs
     * an anonymous TypeReferenceForSDK subclass so that Range<Integer> keeps its argument.
     */
    public static final SCameraProcessorParameter.Key<Integer> CAMERA_ID =
            new SCameraProcessorParameter.Key<>("camera-id", Integer.class);
    /**
     * How many images one multi-image request takes, both bounds inclusive.
     */
    public static final SCameraProcessorParameter.Key<Range<Integer>> MULTI_INPUT_COUNT_RANGE =
            new SCameraProcessorParameter.Key<>("multi-input-count-range", new TypeReferenceForSDK<Range<Integer>>() {});
    public static final SCameraProcessorParameter.Key<Size> STILL_SIZE =
            new SCameraProcessorParameter.Key<>("still-size", Size.class);
    public static final SCameraProcessorParameter.Key<Integer> STILL_INPUT_FORMAT =
            new SCameraProcessorParameter.Key<>("still-input-format", Integer.class);
    public static final SCameraProcessorParameter.Key<Integer> STILL_OUTPUT_FORMAT =
            new SCameraProcessorParameter.Key<>("still-output-format", Integer.class);
    public static final SCameraProcessorParameter.Key<int[]> STILL_INPUT_FORMAT_LIST =
            new SCameraProcessorParameter.Key<>("still-input-format-list", int[].class);
    public static final SCameraProcessorParameter.Key<int[]> STILL_OUTPUT_FORMAT_LIST =
            new SCameraProcessorParameter.Key<>("still-output-format-list", int[].class);
    public static final SCameraProcessorParameter.Key<Size> STREAM_SIZE =
            new SCameraProcessorParameter.Key<>("stream-size", Size.class);
    public static final SCameraProcessorParameter.Key<Integer> STREAM_FORMAT =
            new SCameraProcessorParameter.Key<>("stream-format", Integer.class);
    public static final SCameraProcessorParameter.Key<Integer> LENS_FACING =
            new SCameraProcessorParameter.Key<>("lens-facing", Integer.class);
    public static final SCameraProcessorParameter.Key<Integer> SENSOR_ORIENTATION =
            new SCameraProcessorParameter.Key<>("sensor-orientation", Integer.class);
    /**
     * Horizontal and vertical view angle in degrees.
     */
    public static final SCameraProcessorParameter.Key<int[]> SENSOR_VIEW_ANGLE =
            new SCameraProcessorParameter.Key<>("sensor-view-angle", int[].class);

    protected final Context mContext;
    /**
     * Sizes the camera offers, largest area first.
     */
    protected final Size[] mSupportedSizes;
    /**
     * mInitialized is written only through setInitialized, and mClosed only by close(); once
     * mClosed is true it never goes back to false.
     */
    private boolean mInitialized;
    private boolean mClosed;

    protected SCameraProcessor(Context context, Size[] supportedSizes) {
        mContext = context;
        // The array is stored as passed, not copied.
        mSupportedSizes = supportedSizes;
    }

    public abstract void initialize();

    public abstract void deinitialize();

    public abstract SCameraProcessorParameter getParameters();

    public abstract void setParameters(SCameraProcessorParameter parameters);

    protected abstract void performClose();

    /**
     * Deinitializes the processor if needed and releases it; later calls do nothing.
     */
    public synchronized void close() {
        if (mClosed) {
            return;
        }
        // deinitialize runs while mClosed is still false, so a subclass that calls
        // throwIfProcessorIsClosed inside it still passes that check.
        if (mInitialized) {
            deinitialize();
        }
        // Set before performClose, so if performClose throws, a second close() returns at once
        // instead of releasing twice.
        mClosed = true;
        performClose();
    }

    protected void throwIfProcessorIsClosed() {
        if (mClosed) {
            throw new IllegalStateException("Processor is already closed.");
        }
    }

    protected void checkInitialized() {
        if (!mInitialized) {
            throw new IllegalStateException("Processor is not initialized.");
        }
    }

    /**
     * Guards the opposite case to checkInitialized: it throws when the processor was already
     * started.
     */
    protected void checkNotInitialized() {
        if (mInitialized) {
            throw new IllegalStateException("Processor is already initialized.");
        }
    }

    protected void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }

    /**
     * With a callback but no handler, events go to the calling thread's looper.
     */
    protected Handler checkHandler(Handler handler, Object callback) {
        // Example: a callback is set, the handler is null and the caller is on the main thread;
        // that thread has a looper, so a new Handler on it is returned. A null callback returns
        // the handler unchanged, even when it is null, and a non-null handler is always returned
        // as given.
        if (callback != null && handler == null) {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalArgumentException("No handler given, and current thread has no looper!");
            }
            return new Handler(looper);
        }
        return handler;
    }
}
