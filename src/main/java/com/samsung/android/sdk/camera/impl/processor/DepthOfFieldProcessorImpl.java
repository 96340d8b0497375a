/*
 * Wraps a native depth-of-field processor behind the public processor API. The constructor creates
 * the native side with the supported sizes, forces camera 0, and caches the accepted parameters
 * and the allowed input count. initialize snapshots the input size and formats and starts a
 * background thread for the native processor. requestMultiProcess checks a batch of images and
 * sends each buffer to native; mNativeEventCallback posts the native results or errors to the
 * caller's handler. Calls go: construct, optionally setParameters, initialize, setEventCallback,
 * requestMultiProcess, then deinitialize and close.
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
import com.samsung.android.sdk.camera.processor.SCameraDepthOfFieldProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.nio.ByteBuffer;
import java.util.List;

public final class DepthOfFieldProcessorImpl extends SCameraDepthOfFieldProcessor {
    private static final String TAG = "SEC_SDK/" + "DepthOfFieldProcessorImpl";
    private SCameraDepthOfFieldProcessor.EventCallback mUserCallback;
    private Handler mUserHandler;

    private final NativeProcessor mProcessor;
    private Size mInputSize;
    private int mInputFormat;
    private int mOutputFormat;
    /**
     * Allowed number of images per requestMultiProcess call. It is read again whenever parameters
     * are set.
     */
    private Range<Integer> mMaxCount;
    private ByteBufferHelper mBufferHelper;
    private ProcessorParameterImpl mParameters;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;

    public DepthOfFieldProcessorImpl(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
        NativeProcessorParameters nativeParam = new NativeProcessorParameters();
        nativeParam.set(NativeProcessorParameters.STILL_SIZE_LIST, mSupportedSizes);
        mProcessor = new NativeProcessor("com.samsung.android.sdk.camera.processor.dof", nativeParam);
        mProcessor.setNativeEventCallback(mNativeEventCallback);
        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), getClass().getSuperclass());
        mParameters.set(SCameraProcessor.CAMERA_ID, 0); // Make sure primary camera is set as default
        // Writing camera 0 and then reading back means mParameters and mMaxCount hold what the
        // native side accepted, not the values that were sent.
        mProcessor.setParameters(mParameters.getNativeParameter());
        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), getClass().getSuperclass());
        mMaxCount = mParameters.get(SCameraProcessor.MULTI_INPUT_COUNT_RANGE);
    }

    @Override
    public void initialize() {
        throwIfProcessorIsClosed();
        checkNotInitialized();
        // These are snapshots. A later setParameters changes mMaxCount at once, but changes the
        // input size and formats only at the next initialize.
        mInputSize = mParameters.get(SCameraProcessor.STILL_SIZE);
        mInputFormat = mParameters.get(SCameraProcessor.STILL_INPUT_FORMAT);
        mOutputFormat = mParameters.get(SCameraProcessor.STILL_OUTPUT_FORMAT);

        mBufferHelper = new ByteBufferHelper();
        startBackgroundThread();
        // The background thread must exist before native initialize receives its handler.
        // deinitialize stops the thread only after native deinitialize.
        mProcessor.initialize(mBackgroundHandler);
        setInitialized(true);
    }

    /**
     * Synchronized with requestMultiProcess, so the buffer helper cannot be cleared while a batch
     * is being sent.
     */
    @Override
    public synchronized void deinitialize() {
        throwIfProcessorIsClosed();
        checkInitialized();
        mProcessor.deinitialize();
        stopBackgroundThread();
        mBufferHelper = null;
        setInitialized(false);
    }

    @Override
    public SCameraProcessorParameter getParameters() {
        throwIfProcessorIsClosed();
        return new ProcessorParameterImpl(mParameters.getNativeParameter(), getClass().getSuperclass());
    }

    @Override
    public void setParameters(SCameraProcessorParameter params) {
        throwIfProcessorIsClosed();
        Precondition.checkNotNull(params, "SCameraProcessorParameter must not null");
        // Only objects of the type getParameters returns are accepted; any other implementation
        // throws.
        if (params instanceof ProcessorParameterImpl) {
            ProcessorParameterImpl parameters = (ProcessorParameterImpl) params;
            mProcessor.setParameters(parameters.getNativeParameter());
            mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), getClass().getSuperclass());
            // The input count range is refreshed here, so a batch size that was valid before may
            // be rejected afterwards.
            mMaxCount = mParameters.get(SCameraProcessor.MULTI_INPUT_COUNT_RANGE);
        } else {
            throw new IllegalArgumentException("Malformed SCameraProcessorParameter.");
        }
    }

    @Override
    public synchronized void requestMultiProcess(List<Image> data) {
        throwIfProcessorIsClosed();
        checkInitialized();
        Precondition.checkNotNull(data, "data must not null");
        // The batch size must fall within mMaxCount; for example, a range of 2 to 5 rejects a list
        // of one image.
        Precondition.checkArgumentInRange(data.size(), mMaxCount.getLower(), mMaxCount.getUpper(), "List<Image> Size");
        Precondition.checkCollectionElementsNotNull(data, "data");

        // Every image is checked before any is sent, so one bad image means nothing from the batch
        // reaches native.
        for (Image image : data) {
            Size imageSize = new Size(image.getWidth(), image.getHeight());
            if ((image.getFormat() != mInputFormat) || (!imageSize.equals(mInputSize))) {
                // If the size matches, the format must be the cause. Otherwise the size is blamed,
                // even when the format is also wrong.
                String dueTo = (imageSize.equals(mInputSize)) ? "format is invalid." : "size is invalid";
                SDKUtil.Log.e(TAG, String.format("Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                        imageSize.getWidth(), imageSize.getHeight(), image.getFormat(), dueTo));
                throw new IllegalArgumentException(
                        String.format("Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                                imageSize.getWidth(), imageSize.getHeight(), image.getFormat(), dueTo));
            }
        }

        for (Image input : data) {
            try {
                // Each image goes as kind 64, one call per image in list order. A failure partway
                // through is rethrown, but images already sent stay sent.
                mProcessor.sendToNative(64, mBufferHelper.getByteBuffer(input));
            } catch (RuntimeException ex) {
                SDKUtil.Log.e(TAG, "Process image fail");
                throw ex;
            }
        }
    }

    @Override
    public void setEventCallback(EventCallback callback, Handler handler) {
        throwIfProcessorIsClosed();
        checkInitialized();
        handler = checkHandler(handler, callback);
        if (callback != null) {
            mUserHandler = handler;
            mUserCallback = callback;
        } else {
            mUserHandler = null;
            mUserCallback = null;
        }
    }

    private NativeProcessor.NativeEventCallback mNativeEventCallback = new NativeProcessor.NativeEventCallback() {
        @Override
        public void onEvent(int kind, int arg1, int arg2, ByteBuffer data) {
            // Events that arrive while no callback is set are dropped; other kinds are ignored.
            // Both are read once, so the posted task still has them if setEventCallback(null) runs
            // before it.
            final EventCallback callback = mUserCallback;
            final Handler handler = mUserHandler;
            if (callback != null && handler != null) {
                // 64: processed still image, 1: native error
                if (kind == 64) {
                    Runnable resultTask = new Runnable() {
                        @Override
                        public void run() {
                            // Built on the caller's handler thread from the native buffer, using
                            // the current output format and the input size captured at initialize,
                            // so the result has the input's width and height.
                            Image result = ProcessorImageUtil.createInstance(data, mOutputFormat, mInputSize.getWidth(), mInputSize.getHeight());
                            callback.onProcessCompleted(result, arg1);
                        }
                    };
                    handler.post(resultTask);
                } else if (kind == 1) {
                    // arg1 is passed to onError as the error code; arg2 is only logged.
                    SDKUtil.Log.v(TAG, "Native error arg1:" + arg1 + " arg2:" + arg2);
                    Runnable errorTask = new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(arg1);
                        }
                    };
                    handler.post(errorTask);
                }
            }
        }
    };

    @Override
    protected void performClose() {
        mProcessor.close();
    }

    /**
     * A new thread is started on each initialize, and stopBackgroundThread in deinitialize ends
     * it.
     */
    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("DOF_BG_Thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // quitSafely lets messages that are already due run, then join waits for the thread to
            // end. If the wait is interrupted, the thread and handler fields keep their old
            // values.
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
