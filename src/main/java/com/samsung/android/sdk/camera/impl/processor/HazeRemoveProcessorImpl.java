/*
 * Runs camera frames and still images through a native haze-removal processor and returns the
 * results to the caller. The constructor agrees on parameters with the native side. initialize()
 * caches sizes and formats, starts two handler threads and creates the YUV input reader. During
 * streaming, each frame that reaches the reader is converted to an NV21 buffer on the stream
 * thread, sent to native, then written to the caller's output surface. Still images go to native
 * through requestProcess(), and native events are reposted to the user callback on its handler.
 * The call order is initialize, then setOutputSurface, then startStreamProcessing; deinitialize
 * stops streaming and restores the output surface.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.sdk.camera.impl.internal.ByteBufferHelper;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessorParameters;
import com.samsung.android.sdk.camera.impl.internal.NativeUtil;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.internal.ProcessorImageUtil;
import com.samsung.android.sdk.camera.internal.SDKUtil.Log;
import com.samsung.android.sdk.camera.processor.SCameraHazeRemoveProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.nio.ByteBuffer;

public final class HazeRemoveProcessorImpl extends SCameraHazeRemoveProcessor {
    private static final String TAG = "SEC_SDK/" + HazeRemoveProcessorImpl.class.getSimpleName();
    private final NativeProcessor mProcessor;
    private Handler mBackgroundHandler;
    private ImageReader mPreviewReader;
    private Size mStreamSize;
    private int mInputFormat;
    private Size mStillSize;
    private int mOutputFormat;
    private HandlerThread mBackgroundThread;
    private HandlerThread mBackgroundStreamThread;
    private Handler mBackgroundStreamHandler;
    private SCameraHazeRemoveProcessor.EventCallback mUserCallback;
    private Handler mUserHandler;
    private ProcessorParameterImpl mParameters;
    /**
     * Lazily allocated by the preview listener and cleared by deinitialize; every access holds
     * mStreamBufferLock.
     */
    private ByteBuffer mNV21StreamBuffer = null;
    private final Object mStreamBufferLock = new Object();
    private ByteBufferHelper mBufferHelper = null;
    /**
     * Surface that frames are actually produced into: a private connected surface when the native
     * utility version is 2 or higher, otherwise the caller's surface itself.
     */
    private Surface mUserSurface = null;
    /**
     * The caller's own object, kept only so that passing the same surface again is a no-op.
     */
    private Surface mOriginalUserSurface = null;
    /**
     * Format detected before reconfiguring to NV21, written back when the surface is released.
     */
    private int mUserSurfaceOrgFormat;
    private boolean mStream = false;

    /**
     * Still and stream sizes are both limited to the supported preview sizes; camera id 0 and an
     * NV21 stream format are then pushed to native.
     */
    public HazeRemoveProcessorImpl(Context context, Size[] supportedPreviewSizes) {
        super(context, supportedPreviewSizes);

        NativeProcessorParameters parameters = new NativeProcessorParameters();
        parameters.set(NativeProcessorParameters.STILL_SIZE_LIST, mSupportedSizes);
        parameters.set(NativeProcessorParameters.STREAM_SIZE_LIST, mSupportedSizes);

        mProcessor = new NativeProcessor("com.samsung.android.sdk.camera.processor.haze", parameters);
        mProcessor.setNativeEventCallback(mNativeEventCallback);

        NativeProcessorParameters nativeParameters = mProcessor.getParameters();
        mParameters = new ProcessorParameterImpl(nativeParameters, getClass().getSuperclass());
        mParameters.set(SCameraProcessor.CAMERA_ID, 0);
        mParameters.set(SCameraProcessor.STREAM_FORMAT, ImageFormat.NV21);
        mProcessor.setParameters(mParameters.getNativeParameter());

        // Parameters are read back so mParameters holds what native actually accepted, not what
        // was requested.
        nativeParameters = mProcessor.getParameters();
        mParameters = new ProcessorParameterImpl(nativeParameters, getClass().getSuperclass());
    }

    @Override
    public void initialize() {
        throwIfProcessorIsClosed();
        checkNotInitialized();

        // Cached once here, so later setParameters calls take effect only after deinitialize and
        // initialize.
        mStreamSize = mParameters.get(SCameraProcessor.STREAM_SIZE);
        mStillSize = mParameters.get(SCameraProcessor.STILL_SIZE);
        mInputFormat = mParameters.get(SCameraProcessor.STILL_INPUT_FORMAT);
        mOutputFormat = mParameters.get(SCameraProcessor.STILL_OUTPUT_FORMAT);

        startBackgroundThread();
        startBackgroundStreamThread();

        // The reader matches the stream size and holds at most 3 images, which is why every
        // acquired image must be closed in the listener.
        mPreviewReader = ImageReader.newInstance(mStreamSize.getWidth(), mStreamSize.getHeight(), ImageFormat.YUV_420_888, 3);

        mProcessor.initialize(mBackgroundHandler);
        mBufferHelper = new ByteBufferHelper();

        setInitialized(true);
    }

    @Override
    public void deinitialize() {
        throwIfProcessorIsClosed();
        checkInitialized();

        // stopStreamProcessing throws when not streaming, hence the guard.
        if(mStream == true)
            stopStreamProcessing();
        mProcessor.deinitialize();

        // Threads are stopped after native deinit and before the reader closes, so no listener
        // call should touch a closed reader.
        stopBackgroundStreamThread();
        stopBackgroundThread();
        mPreviewReader.close();

        mBufferHelper =null;

        // Taking the lock waits for any listener call that is still using the buffer.
        synchronized (mStreamBufferLock) {
            mNV21StreamBuffer = null;
        }

        // Errors are only logged so that deinitialize always finishes and clears the surface
        // fields.
        if (mUserSurface != null) {
            try {
                NativeUtil.setSurfaceFormat(mUserSurface, mUserSurfaceOrgFormat);
            } catch (NativeUtil.BufferQueueAbandonedException e) {
                Log.e(TAG, "BufferQueueAbandoned", e);
            }
            try {
                if (NativeUtil.getNativeUtilVersion() >= 2) {
                    NativeUtil.disconnectSurface(mUserSurface);
                }
            } catch (Exception e){
                Log.e(TAG, "Fail to disconnect.", e);
            }
        }

        mUserSurface = null;
        mOriginalUserSurface = null;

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

        // Only this implementation can be accepted because its native parameter object is what
        // gets passed down.
        if (!(params instanceof ProcessorParameterImpl)) {
            throw new IllegalArgumentException("Malformed SProcessorParameter.");
        }
        ProcessorParameterImpl param = (ProcessorParameterImpl) params;

        // Read back so that values native rejected or adjusted are reflected locally.
        mProcessor.setParameters(param.getNativeParameter());
        NativeProcessorParameters nativeParameter = mProcessor.getParameters();
        mParameters = new ProcessorParameterImpl(nativeParameter, getClass().getSuperclass());
    }

    @Override
    public Surface getInputSurface() {
        throwIfProcessorIsClosed();
        checkInitialized();
        return mPreviewReader.getSurface();
    }

    @Override
    public void setOutputSurface(Surface output) {
        throwIfProcessorIsClosed();
        checkInitialized();

        Precondition.checkNotNull(output, "output must not null");
        if (!output.isValid()) {
            throw new IllegalArgumentException("Output surface must valid");
        }

        // Identity check against the caller's object, not the private surface, so repeated calls
        // keep the existing connection.
        if (mOriginalUserSurface == output) {
            return;
        }

        Surface newSurface;
        int orgFormat = -1;
        try {
            // Frames are produced at the stream size, so a surface of any other size is refused.
            if (!NativeUtil.getSurfaceSize(output).equals(mStreamSize)) {
                throw new IllegalArgumentException("Surface invalid: size must same with streamSize:" +
                        NativeUtil.getSurfaceSize(output).toString());
            }

            try {
                // A failure to restore or disconnect the previous surface is only warned, so a new
                // surface can still be set.
                if (mUserSurface != null) {
                    NativeUtil.setSurfaceFormat(mUserSurface, mUserSurfaceOrgFormat);
                    if (NativeUtil.getNativeUtilVersion() >= 2) {
                        NativeUtil.disconnectSurface(mUserSurface);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Fail to disconnect previous surface.", e);
            }
            // Cleared before connecting, so if the steps below throw, no surface is set and
            // startStreamProcessing fails its null check.
            mUserSurface = null;
            mOriginalUserSurface = null;

            if (NativeUtil.getNativeUtilVersion() >= 2) {
                try {
                    newSurface = NativeUtil.createPrivateSurface(output);
                    NativeUtil.connectSurface(newSurface);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Surface invalid: Unable to connect to given output surface");
                }
            } else {
                newSurface = output;
            }

            // Detected before configureSurface changes it, so deinitialize or a later
            // setOutputSurface can restore it.
            orgFormat = NativeUtil.detectSurfaceType(newSurface);
            NativeUtil.configureSurface(newSurface, mStreamSize.getWidth(), mStreamSize.getHeight(), ImageFormat.NV21, true);

        } catch (NativeUtil.BufferQueueAbandonedException e) {
            throw new IllegalArgumentException("Surface invalid: BufferQueueAbandoned");
        }

        mUserSurface = newSurface;
        mOriginalUserSurface = output;
        mUserSurfaceOrgFormat = orgFormat;
    }

    @Override
    public void startStreamProcessing() {
        throwIfProcessorIsClosed();
        checkInitialized();

        Precondition.checkNotNull(mUserSurface, "Set OutputSurface first.");

        if (mStream == true) {
            throw new IllegalStateException("don't invoke startStreamProcessing() in the Streamming state.");
        }
        mStream = true;

        // Frames are handled on the stream thread, never on the caller's thread.
        mPreviewReader.setOnImageAvailableListener(mPreviewListener, mBackgroundStreamHandler);
    }

    @Override
    public void stopStreamProcessing() {
        throwIfProcessorIsClosed();
        checkInitialized();

        if (mStream == false) {
            throw new IllegalStateException("don't invoke stopStreamProcessing() in the Stop state.");
        }
        mStream = false;

        // Removing the listener is what stops frame delivery; the reader itself stays open.
        mPreviewReader.setOnImageAvailableListener(null, null);
    }

    @Override
    public void requestProcess(Image data) {
        throwIfProcessorIsClosed();
        checkInitialized();
        Precondition.checkNotNull(data, "data must not null");

        Size imageSize = new Size(data.getWidth(), data.getHeight());
        // Checked against the still format and size cached in initialize. When both are wrong the
        // message reports the size, because the format is named only when the size matches.
        if (data.getFormat() != mInputFormat || !imageSize.equals(mStillSize)) {
            String message = imageSize.equals(mStillSize) ? "format is invalid." : "size is invalid";
            Log.e(TAG, String.format("Image with size (w=%d, h=%d) and format 0x%x" +
                            " is not valid, %s", imageSize.getWidth(), imageSize.getHeight(), data.getFormat(), message));
            throw new IllegalArgumentException(String.format("Image with size (w=%d, h=%d) and format 0x%x" +
                    " is not valid, %s", imageSize.getWidth(), imageSize.getHeight(), data.getFormat(), message));

        }
        // 64: still image message
        mProcessor.sendToNative(64, mBufferHelper.getByteBuffer(data));
    }

    @Override
    public void setEventCallback(SCameraHazeRemoveProcessor.EventCallback callback, Handler handler) {
        throwIfProcessorIsClosed();
        checkInitialized();

        // A null callback clears both fields, so native results are then dropped.
        Handler h = checkHandler(handler, callback);
        if(callback != null) {
            mUserHandler = h;
            mUserCallback = callback;
        } else {
            mUserHandler = null;
            mUserCallback = null;
        }
    }

    private ImageReader.OnImageAvailableListener mPreviewListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            Log.v(TAG, "onImageAvailable");

            try {
                // Only the newest frame is taken and older queued frames are discarded, so slow
                // processing skips frames rather than falling behind.
                image = reader.acquireLatestImage();

                if (image != null) {
                    synchronized (mStreamBufferLock) {
                        if (mNV21StreamBuffer == null) {
                            // NV21 holds a full luma plane plus half-size interleaved chroma; for
                            // example, 1920x1080 gives 1920*1080*3/2 = 3,110,400 bytes.
                            mNV21StreamBuffer = ByteBuffer.allocateDirect(mStreamSize.getWidth() * mStreamSize.getHeight() * 3 / 2);
                        }

                        try {
                            NativeUtil.setTransformImage(mUserSurface, image, false);
                        } catch (NativeUtil.BufferQueueAbandonedException e) {
                            Log.e(TAG, "Skip set transform: BufferQueueAbandoned");
                        }
                        // Overwrites the shared buffer in place, so the lock must be held until
                        // produceFrame has finished.
                        NativeUtil.convertFlexibleToNV21(image, mNV21StreamBuffer);

                        // A native failure is only logged, and the frame is still written to the
                        // user surface.
                        try {
                            // 16: preview frame message
                            mProcessor.sendToNative(16, mNV21StreamBuffer);
                        } catch (RuntimeException e) {
                            Log.e(TAG, "Failed to process preview image");
                        }

                        try {
                            NativeUtil.produceFrame(mUserSurface, mNV21StreamBuffer, mStreamSize.getWidth(), mStreamSize.getHeight(), ImageFormat.NV21);
                        } catch (NativeUtil.BufferQueueAbandonedException e) {
                            Log.e(TAG, "Skip update to user surface: BufferQueueAbandoned");
                        }
                    }
                }

            } catch (Exception e) {
                Log.w(TAG, "Failed to handle preview image");
            } finally {
                if (image != null) {
                    image.close();
                }
            }
        }
    };


    @Override
    protected void performClose() {
        // Releases the native processor; threads and surfaces are released by deinitialize, not
        // here.
        mProcessor.close();
    }

    private NativeProcessor.NativeEventCallback mNativeEventCallback = new NativeProcessor.NativeEventCallback() {
        @Override
        public void onEvent(int msgid, final int arg1, final int arg2, final ByteBuffer data) {
            // Events are dropped when no callback is set. Results that arrive before
            // setEventCallback are lost. Both are read once, so the posted command still has them
            // if setEventCallback(null) runs before it.
            final SCameraHazeRemoveProcessor.EventCallback callback = mUserCallback;
            final Handler handler = mUserHandler;
            if (callback == null || handler == null) {
                return;
            }

            // 64: processed still image, 1: error
            if (msgid == 64) {
                Runnable command = new Runnable() {
                    @Override
                    public void run() {
                        // The result is built from the native buffer using the output format and
                        // still size cached at initialize.
                        Image img = ProcessorImageUtil.createInstance(data, mOutputFormat, mStillSize.getWidth(), mStillSize.getHeight());
                        callback.onProcessCompleted(img);
                    }
                };

                handler.post(command);
            } else if (msgid == 1) {
                // Errors with arg2 equal to 1 are only logged as preview errors; all others reach
                // the user through onError(arg1).
                if (arg2 == 1) {
                    Log.e(TAG, "Error processing preview haze remove(" + arg1 + ")");
                } else {
                    Runnable command = new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(arg1);
                        }
                    };

                    handler.post(command);
                }
            }
        }
    };

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("Haze_BG_Thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // quitSafely lets messages already due finish, and join then waits without a time
            // limit for the thread to end.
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

    private void startBackgroundStreamThread() {
        mBackgroundStreamThread = new HandlerThread("Haze_Stream_BG_Thread");
        mBackgroundStreamThread.start();
        mBackgroundStreamHandler = new Handler(mBackgroundStreamThread.getLooper());
    }

    private void stopBackgroundStreamThread() {
        if (mBackgroundStreamThread != null) {
            mBackgroundStreamThread.quitSafely();
            try {
                // Waits at most 50 ms; the fields are cleared whether or not the thread has ended.
                mBackgroundStreamThread.join(50);
                mBackgroundStreamThread = null;
                mBackgroundStreamHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
