/*
 * Sends a batch of still images to a native HDR processor and returns the single result to a user
 * callback. The constructor gives native the supported still sizes and camera id 0, then reads
 * back the accepted parameters, including the allowed input-count range. initialize() caches the
 * still size and formats and starts the background thread that is handed to native.
 * requestMultiProcess() checks the whole list before sending each image. Native events are
 * reposted to the user's handler, and initialize must come before requesting or setting a
 * callback.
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
import com.samsung.android.sdk.camera.internal.SDKUtil.Log;
import com.samsung.android.sdk.camera.processor.SCameraHdrProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.nio.ByteBuffer;
import java.util.List;

public final class HdrProcessorImpl extends SCameraHdrProcessor {
    private static final String TAG = "SEC_SDK/" + HdrProcessorImpl.class.getSimpleName();
    private final NativeProcessor mProcessor;
    private Handler mBackgroundHandler;
    private Size mInputSize;
    private int mInputFormat;
    private int mOutputFormat;
    private SCameraHdrProcessor.EventCallback mUserCallback;
    private Handler mUserHandler;
    private HandlerThread mBackgroundThread;
    private ProcessorParameterImpl mParameters;
    private ByteBufferHelper mBufferHelper;
    /**
     * Allowed number of images per request, refreshed in the constructor and in setParameters.
     */
    private Range<Integer> mMaxCount;

    public HdrProcessorImpl(Context context, Size[] supportedPreviewSizes) {
        super(context, supportedPreviewSizes);

        NativeProcessorParameters parameters = new NativeProcessorParameters();
        parameters.set(NativeProcessorParameters.STILL_SIZE_LIST, mSupportedSizes);

        mProcessor = new NativeProcessor("com.samsung.android.sdk.camera.processor.hdr", parameters);
        mProcessor.setNativeEventCallback(mNativeEventCallback);

        NativeProcessorParameters nativeParameters = mProcessor.getParameters();
        mParameters = new ProcessorParameterImpl(nativeParameters, getClass().getSuperclass());

        mParameters.set(SCameraProcessor.CAMERA_ID, 0);
        mProcessor.setParameters(mParameters.getNativeParameter());

        nativeParameters = mProcessor.getParameters();
        mParameters = new ProcessorParameterImpl(nativeParameters, getClass().getSuperclass());

        // Read after the parameters are applied, so it reflects the range native reports.
        mMaxCount = mParameters.get(SCameraProcessor.MULTI_INPUT_COUNT_RANGE);
    }

    @Override
    public void initialize() {
        throwIfProcessorIsClosed();
        checkNotInitialized();

        // Cached once here; later parameter changes apply after the next initialize.
        mInputSize = mParameters.get(SCameraProcessor.STILL_SIZE);
        mInputFormat = mParameters.get(SCameraProcessor.STILL_INPUT_FORMAT);
        mOutputFormat = mParameters.get(SCameraProcessor.STILL_OUTPUT_FORMAT);

        mBufferHelper = new ByteBufferHelper();

        startBackgroundThread();
        mProcessor.initialize(mBackgroundHandler);

        setInitialized(true);
    }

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

        if (!(params instanceof ProcessorParameterImpl)) {
            throw new IllegalArgumentException("Malformed SCameraProcessorParameter.");
        }
        ProcessorParameterImpl param = (ProcessorParameterImpl) params;

        mProcessor.setParameters(param.getNativeParameter());
        NativeProcessorParameters nativeParameter = mProcessor.getParameters();
        mParameters = new ProcessorParameterImpl(nativeParameter, getClass().getSuperclass());
        // Refreshed because the new parameters may change the allowed count.
        mMaxCount = mParameters.get(SCameraProcessor.MULTI_INPUT_COUNT_RANGE);
    }

    @Override
    public synchronized void requestMultiProcess(List<Image> data) {
        throwIfProcessorIsClosed();
        checkInitialized();

        Precondition.checkNotNull(data, "data must not null");
        // Inclusive range check; for example, with a range of 3 to 3, a list of 2 images throws
        // before any image is sent.
        Precondition.checkArgumentInRange(data.size(), mMaxCount.getLower(), mMaxCount.getUpper(), "List<Image> Size");
        Precondition.checkCollectionElementsNotNull(data, "data");

        // Every image is validated before any is sent, so an invalid one leaves native untouched.
        for (Image image : data) {
            Size imageSize = new Size(image.getWidth(), image.getHeight());
            if (image.getFormat() != mInputFormat || !imageSize.equals(mInputSize)) {
                String message = imageSize.equals(mInputSize) ? "format is invalid." : "size is invalid";
                Log.e(TAG, String.format("Image with size (w=%d, h=%d) and format 0x%x" +
                                " is not valid, %s", imageSize.getWidth(), imageSize.getHeight(), image.getFormat(), message));
                throw new IllegalArgumentException(String.format("Image with size (w=%d, h=%d) and format 0x%x" +
                                " is not valid, %s", imageSize.getWidth(), imageSize.getHeight(), image.getFormat(), message));

            }
        }

        // One native message per image, in list order.
        for (Image image : data) {
            try {
                // 64: still image message
                mProcessor.sendToNative(64, mBufferHelper.getByteBuffer(image));
            } catch (RuntimeException e) {
                Log.e(TAG, "Process image fail");
                // Rethrown after logging; images earlier in the list have already been sent.
                throw e;
            }
        }
    }

    @Override
    public void setEventCallback(SCameraHdrProcessor.EventCallback callback, Handler handler) {
        throwIfProcessorIsClosed();
        checkInitialized();

        Handler h = checkHandler(handler, callback);
        if(callback != null) {
            mUserHandler = h;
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

    private NativeProcessor.NativeEventCallback mNativeEventCallback = new NativeProcessor.NativeEventCallback() {
        @Override
        public void onEvent(int msgid, final int arg1, final int arg2, final ByteBuffer data) {
            // Events are dropped when no callback is registered. Both are read once, so the posted
            // task still has them if setEventCallback(null) runs before it.
            final SCameraHdrProcessor.EventCallback callback = mUserCallback;
            final Handler handler = mUserHandler;
            if (callback == null || handler == null) {
                return;
            }

            // 64: processed still image, 1: error
            if (msgid == 64) {
                Runnable command = new Runnable() {
                    @Override
                    public void run() {
                        // The output takes the input still size with the output format cached at
                        // initialize.
                        Image img = ProcessorImageUtil.createInstance(data, mOutputFormat, mInputSize.getWidth(), mInputSize.getHeight());
                        callback.onProcessCompleted(img);
                    }
                };

                handler.post(command);
            } else if (msgid == 1) {
                // Every error is logged and forwarded, whatever the value of arg2.
                Log.v(TAG,"Native error arg1:"+arg1+" arg2:"+arg2);
                Runnable command = new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(arg1);
                    }
                };

                handler.post(command);
            }
        }
    };

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("HDR_BG_Thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            try {
                // Waits without a time limit; if interrupted, the fields stay set.
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
