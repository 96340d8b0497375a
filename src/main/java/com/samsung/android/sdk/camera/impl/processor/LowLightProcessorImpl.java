/*
 * Runs multi-frame low-light processing by wrapping a NativeProcessor, passing it a list of
 * same-size images and handing its result back as an Image. The constructor sets a camera id,
 * pushes it to native and re-reads the parameters, including the accepted input-count range.
 * initialize caches size and formats and starts a background thread for the native side.
 * requestMultiProcess checks every image, then announces the count and streams each buffer. Native
 * events come back through mNativeEventCallback and are re-posted on the caller's handler.
 * setEventCallback and requestMultiProcess both need initialize first.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.content.Context;
import android.media.Image;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;

import com.samsung.android.sdk.camera.impl.internal.ByteBufferHelper;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessorParameters;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.internal.ProcessorImageUtil;
import com.samsung.android.sdk.camera.internal.SDKUtil;
import com.samsung.android.sdk.camera.processor.SCameraLowLightProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.nio.ByteBuffer;
import java.util.List;

public final class LowLightProcessorImpl extends SCameraLowLightProcessor {
    private static final String TAG = "SEC_SDK/" + "LowLightProcessorImpl";

    /**
     * Created once in the constructor and closed only in performClose; every parameter read and
     * write goes through it.
     */
    private final NativeProcessor mProcessor;

    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;

    private Handler mUserHandler;
    private EventCallback mUserCallback;
    private ByteBufferHelper mBufferHelper;

    private int mInputFormat;
    private int mOutputFormat;
    private Size mInputSize;

    private ProcessorParameterImpl mParameters;
    /**
     * Lower and upper bounds for the list size in requestMultiProcess; re-read whenever parameters
     * are pushed to native.
     */
    private Range<Integer> mMaxCount;

    private NativeProcessor.NativeEventCallback mNativeEventCallback = new NativeProcessor.NativeEventCallback() {
        @Override
        public void onEvent(int msgId, int ext1, int ext2, final ByteBuffer data) {
            // Events are dropped while no callback is registered; setEventCallback(null, ...)
            // clears it. Both are read once, so the posted runnable still has them if that runs
            // before it.
            final EventCallback callback = mUserCallback;
            final Handler handler = mUserHandler;
            if (callback == null || handler == null) {
                return;
            }

            // 64: output buffer ready, 1: native error
            if (msgId == 64) {
                Runnable postEventRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Built when the runnable runs, not when the event arrives, using the
                        // input size as the output dimensions.
                        Image outputImage = ProcessorImageUtil.createInstance(data, mOutputFormat,
                                mInputSize.getWidth(), mInputSize.getHeight());
                        callback.onProcessCompleted(outputImage);
                    }
                };

                handler.post(postEventRunnable);
            } else if (msgId == 1) {
                SDKUtil.Log.v(TAG, "Native error arg1:" + ext1 + " arg2:" + ext2);
                // Only ext1 reaches the user as the error code; ext2 is just logged.
                final int errorCode = ext1;
                Runnable postErrorRunnable = new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(errorCode);
                    }
                };
                handler.post(postErrorRunnable);
            }
        }
    };

    public LowLightProcessorImpl(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
        NativeProcessorParameters nativeParams = new NativeProcessorParameters();
        nativeParams.set(NativeProcessorParameters.STILL_SIZE_LIST, mSupportedSizes);

        mProcessor = new NativeProcessor("com.samsung.android.sdk.camera.processor.lls", nativeParams);
        mProcessor.setNativeEventCallback(mNativeEventCallback);
        // The wrapper is built from the superclass so its keys resolve against
        // SCameraLowLightProcessor's declared parameters.
        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), this.getClass().getSuperclass());
        mParameters.set(CAMERA_ID, 0);
        mProcessor.setParameters(mParameters.getNativeParameter());
        // Re-read after the push so mParameters holds what native accepted, not what was
        // requested.
        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), this.getClass().getSuperclass());
        mMaxCount = mParameters.get(MULTI_INPUT_COUNT_RANGE);
    }

    @Override
    public void initialize() {
        throwIfProcessorIsClosed();
        checkNotInitialized();

        // Snapshotted here; later setParameters calls don't change these until the next
        // initialize.
        mInputSize = mParameters.get(SCameraProcessor.STILL_SIZE);
        mInputFormat = mParameters.get(SCameraProcessor.STILL_INPUT_FORMAT);
        mOutputFormat = mParameters.get(SCameraProcessor.STILL_OUTPUT_FORMAT);

        // The thread must exist before native initialize, which receives its handler.
        startBackgroundThread();
        mProcessor.initialize(mBackgroundHandler);
        mBufferHelper = new ByteBufferHelper();
        setInitialized(true);
    }

    @Override
    public synchronized void deinitialize() {
        throwIfProcessorIsClosed();
        checkInitialized();

        // Native is stopped before its thread so it can't post to a quitting looper.
        mProcessor.deinitialize();
        stopBackgroundThread();
        mBufferHelper = null;
        setInitialized(false);
    }

    @Override
    public SCameraProcessorParameter getParameters() {
        throwIfProcessorIsClosed();
        // Changes made on the returned object reach native only when passed to setParameters.
        return new ProcessorParameterImpl(mParameters.getNativeParameter(), this.getClass().getSuperclass());
    }

    @Override
    public void setParameters(SCameraProcessorParameter params) {
        throwIfProcessorIsClosed();
        Precondition.checkNotNull(params, "SCameraProcessorParameter must not null");

        // Only this implementation's parameter class carries the native parameter set needed
        // below.
        if(!(params instanceof ProcessorParameterImpl)) {
            throw new IllegalArgumentException("Malformed SCameraProcessorParameter.");
        }

        ProcessorParameterImpl lowlightParams = (ProcessorParameterImpl) params;
        mProcessor.setParameters(lowlightParams.getNativeParameter());
        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), this.getClass().getSuperclass());
        // The count range can change with parameters, so it is refreshed together with
        // mParameters.
        mMaxCount = mParameters.get(MULTI_INPUT_COUNT_RANGE);
    }

    @Override
    public synchronized void requestMultiProcess(List<Image> data) {
        throwIfProcessorIsClosed();
        checkInitialized();

        Precondition.checkNotNull(data, "data must not null");
        // A list whose size falls outside mMaxCount is rejected before any image is inspected.
        Precondition.checkArgumentInRange(data.size(), mMaxCount.getLower(), mMaxCount.getUpper(), "List<Image> Size");
        Precondition.checkCollectionElementsNotNull(data, "data");

        // Every image is checked before anything is sent, so a bad image never leaves a partial
        // batch in native.
        for (Image i : data) {
            Size imageSize = new Size(i.getWidth(), i.getHeight());
            if (i.getFormat() != mInputFormat || !imageSize.equals(mInputSize)) {
                // When size and format are both wrong, the message names only the size.
                String msg = !imageSize.equals(mInputSize) ? "size is invalid" : "format is invalid.";
                SDKUtil.Log.e(TAG, String.format("Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                        imageSize.getWidth(), imageSize.getHeight(), i.getFormat(), msg));

                throw new IllegalArgumentException(String.format(
                        "Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                        imageSize.getWidth(), imageSize.getHeight(), i.getFormat(), msg));
            }
        }

        try {
            // 1000: announce the number of input images, 64: input buffer
            mProcessor.sendCommand(1000, data.size(), 0);
            for (Image i : data) {
                mProcessor.sendToNative(64, mBufferHelper.getByteBuffer(i));
            }
        } catch (RuntimeException runtimeException) {
            SDKUtil.Log.e(TAG, "Process image fail");
            throw runtimeException;
        }
    }

    @Override
    public void setEventCallback(EventCallback callback, Handler handler) {
        throwIfProcessorIsClosed();
        checkInitialized();

        // The handler is checked even when clearing, so a null callback still goes through
        // checkHandler.
        Handler callbackHandler = checkHandler(handler, callback);
        if (callback != null) {
            mUserHandler = callbackHandler;
            mUserCallback = callback;
        } else {
            mUserHandler = null;
            mUserCallback = null;
        }
    }

    @Override
    protected void performClose() {
        mProcessor.close();
    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("LLS_BG_Thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // quitSafely lets queued native messages finish; join then waits for the thread to
            // end. If interrupted, the fields keep their old values.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
