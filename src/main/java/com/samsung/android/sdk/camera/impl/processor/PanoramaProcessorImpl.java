/*
 * Feeds camera preview frames into a native panorama stitching engine and relays that engine's
 * events to an app callback. The constructor creates the native processor and seeds its
 * parameters. initialize reads camera characteristics, derives a display-relative sensor
 * orientation and a field of view, pushes them to the native side, and builds an ImageReader whose
 * surface the camera writes into. Frames arrive on a private background thread, are converted into
 * one shared NV21 buffer, and are forwarded only while a three-state machine (IDLE, STARTED,
 * PROCESSING) is STARTED; start, stop and cancel move that machine and send native commands.
 * Native events become runnables posted to the app's handler, and the completion and error events
 * return the state to IDLE, so calls must run initialize, then getInputSurface and start, then
 * stop or cancel, with deinitialize last.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;
import android.view.WindowManager;

import com.samsung.android.sdk.camera.impl.internal.ImageUtil;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessorParameters;
import com.samsung.android.sdk.camera.impl.internal.NativeUtil;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.internal.ProcessorImageUtil;
import com.samsung.android.sdk.camera.internal.SDKUtil;
import com.samsung.android.sdk.camera.processor.SCameraPanoramaProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.nio.ByteBuffer;

public class PanoramaProcessorImpl extends SCameraPanoramaProcessor {
    private static final String TAG = "SEC_SDK/" + PanoramaProcessorImpl.class.getSimpleName();

    /**
     * Life cycle of one capture: start moves IDLE to STARTED, stop moves STARTED to PROCESSING,
     * cancel moves STARTED back to IDLE, and a delivered result or error moves the state to IDLE.
     */
    private enum PANORAMA_STATE {
        IDLE,
        STARTED,
        PROCESSING
    }
    /**
     * Read and written under mLock from the app's threads, the background frame thread and posted
     * callback runnables.
     */
    private PANORAMA_STATE mState = PANORAMA_STATE.IDLE;
    /**
     * Because this is the instance itself, the synchronized methods and the synchronized (mLock)
     * blocks share one monitor, so a frame cannot be sent while start, stop or cancel is changing
     * the state.
     */
    private final Object mLock = this;
    private final NativeProcessor mProcessor;
    private ProcessorParameterImpl mParameters;

    private int mCameraId;
    private Size mStreamSize;
    private int mLensFacing = CameraCharacteristics.LENS_FACING_BACK;
    private int mSensorOrientation;
    /**
     * Holds two values: the horizontal field of view in whole degrees, then the vertical one.
     */
    private int[] mViewAngle;
    /**
     * A direct buffer reused for every frame, so it is written only under mLock; it is set to null
     * on deinitialize so the next initialize allocates it for the new stream size.
     */
    private ByteBuffer mNV21StreamBuffer = null;
    private EventCallback mUserCallback;
    private Handler mUserHandler;
    private ImageReader mPreviewReader;

    private CameraManager mCameraManager;
    private WindowManager mWindowManager;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;

    /**
     * Event codes the native processor passes to onEvent; each is matched in the switch there.
     */
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_RECT_CENTER_POINT = 5010;
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_PROGRESS_STITCHING = 5011;
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED = 5012;
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_DIR = 5013;
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_LIVE_STITCHING_PREVIEW_DATA = 5014;
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED_MAX_FRAMES = 5015;
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED_MAX_STITCH = 5016;
    private static final int NATIVE_PROCESSOR_MSG_PANORAMA_WARN_MOVE_SLOWLY = 5020;

    public PanoramaProcessorImpl(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
        NativeProcessorParameters params = new NativeProcessorParameters();
        params.set(NativeProcessorParameters.STREAM_SIZE_LIST, mSupportedSizes);
        // Builds the native processor with the supported stream sizes before any parameter can be
        // read from it.
        mProcessor = new NativeProcessor("com.samsung.android.sdk.camera.processor.panorama", params);

        // The parameters are wrapped, adjusted, pushed to native, and read back, so mParameters
        // holds what the native side accepted rather than what was requested.
        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), getClass().getSuperclass());
        mParameters.set(SCameraProcessor.CAMERA_ID, 0);
        mParameters.set(SCameraProcessor.STREAM_FORMAT, ImageFormat.NV21);
        mProcessor.setParameters(mParameters.getNativeParameter());
        mParameters = new ProcessorParameterImpl(mProcessor.getParameters(), getClass().getSuperclass());

        mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public synchronized void initialize() {
        throwIfProcessorIsClosed();
        checkNotInitialized();

        // Stream size and camera id come from the current parameters, so a caller must change them
        // through setParameters before initialize for them to take effect.
        mStreamSize = mParameters.get(SCameraProcessor.STREAM_SIZE);

        mCameraId = mParameters.get(SCameraProcessor.CAMERA_ID);
        CameraCharacteristics characteristics = null;
        try {
            characteristics = mCameraManager.getCameraCharacteristics(Integer.toString(mCameraId));
            // Any failure in this block, including unboxing a missing characteristic, is rethrown
            // as a RuntimeException and leaves the processor uninitialized.
            int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            mLensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
            mSensorOrientation = getSensorOrientationBaseDisplay(mLensFacing, sensorOrientation);

            SizeF sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            // Only the first listed focal length is used for the view angle.
            float focalLength = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)[0];
            mViewAngle = getSensorViewAngle(sensorSize, mStreamSize, focalLength);
        } catch (Exception e) {
            SDKUtil.Log.e(TAG, "camera characteristics read fail");
            throw new RuntimeException("camera characteristics read fail.");
        }

        // These values derived from the camera are written into the parameters and sent to native
        // before the native processor is initialized.
        mParameters.set(SCameraProcessor.LENS_FACING, mLensFacing);
        mParameters.set(SCameraProcessor.SENSOR_ORIENTATION, mSensorOrientation);
        mParameters.set(SCameraProcessor.SENSOR_VIEW_ANGLE, mViewAngle);
        mProcessor.setParameters(mParameters.getNativeParameter());

        if (mNV21StreamBuffer == null) {
            // NV21 needs width times height bytes of luma plus half that again for chroma; for
            // 1920x1080 that is 1920 * 1080 * 3 / 2 = 3,110,400 bytes.
            mNV21StreamBuffer = ByteBuffer.allocateDirect(
                mStreamSize.getWidth() * mStreamSize.getHeight() * 3 / 2);
        }

        startBackgroundThread();
        // Holds up to three YUV frames; each is closed in the listener right after use so the
        // reader does not run out of images.
        mPreviewReader = ImageReader.newInstance(
            mStreamSize.getWidth(), mStreamSize.getHeight(), ImageFormat.YUV_420_888, 3);
        // Frames are handled on the background thread, and the native processor is given the same
        // handler.
        mPreviewReader.setOnImageAvailableListener(mPreviewListener, mBackgroundHandler);
        mProcessor.initialize(mBackgroundHandler);

        mState = PANORAMA_STATE.IDLE;
        setInitialized(true);
    }

    @Override
    public synchronized void deinitialize() {
        throwIfProcessorIsClosed();
        checkInitialized();

        try {
            // cancel throws when the state is PROCESSING; the empty catch absorbs that so teardown
            // still runs.
            if (mState != PANORAMA_STATE.IDLE) {
                cancel();
            }
        } catch (Exception e) {

        }

        // Native teardown happens before the background thread stops and the reader closes.
        mProcessor.deinitialize();
        stopBackgroundThread();
        mPreviewReader.close();
        mNV21StreamBuffer = null;
        setInitialized(false);
    }

    @Override
    public SCameraProcessorParameter getParameters() {
        throwIfProcessorIsClosed();
        // Each call returns a new wrapper around the current native parameter object.
        return new ProcessorParameterImpl(
            mParameters.getNativeParameter(), getClass().getSuperclass());
    }

    @Override
    public void setParameters(SCameraProcessorParameter param) {
        throwIfProcessorIsClosed();
        Precondition.checkNotNull(param, "SCameraProcessorParameter must not null");

        // Only parameter objects made by this class carry a native parameter that can be pushed.
        if (!(param instanceof ProcessorParameterImpl)) {
            throw new IllegalArgumentException("Malformed SCameraProcessorParameter.");
        }
        ProcessorParameterImpl parameterImpl = (ProcessorParameterImpl) param;
        mProcessor.setParameters(parameterImpl.getNativeParameter());
        mParameters = new ProcessorParameterImpl(
            mProcessor.getParameters(), getClass().getSuperclass());
    }

    @Override
    public void setEventCallback(EventCallback callback, Handler handler) {
        throwIfProcessorIsClosed();
        checkInitialized();

        handler = checkHandler(handler, callback);
        if (callback != null) {
            mUserHandler = handler;
            mUserCallback = callback;
            mProcessor.setNativeEventCallback(mNativeEventCallback);
        } else {
            mUserHandler = null;
            mUserCallback = null;
            mProcessor.setNativeEventCallback(null);
        }
    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("PANORAMA_BG_Thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        // quitSafely lets messages already queued run before the looper ends, and join waits for
        // the thread to finish. On interruption the fields keep their old values.
        if (mBackgroundThread != null) {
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

    /**
     * Turns the sensor's mounting angle into an angle relative to the current display rotation.
     * Back camera: sensor 90 at display rotation 90 gives (90 - 90 + 360) % 360 = 0. Front camera,
     * mirrored: sensor 270 at rotation 0 gives (360 - 270) % 360 = 90.
     */
    private int getSensorOrientationBaseDisplay(int facing, int sensorOrientation) {
        int surfaceRotation = mWindowManager.getDefaultDisplay().getRotation();
        // Maps the Surface rotation constant to degrees; the adding of 360 and the final modulo
        // below keep the result in the range 0 to 359.
        switch (surfaceRotation) {
            case Surface.ROTATION_0:
                surfaceRotation = 0;
                break;
            case Surface.ROTATION_90:
                surfaceRotation = 90;
                break;
            case Surface.ROTATION_180:
                surfaceRotation = 180;
                break;
            case Surface.ROTATION_270:
                surfaceRotation = 270;
                break;
        }

        int orientation;
        if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
            orientation = (360 - ((sensorOrientation + surfaceRotation) % 360)) % 360;
        } else {
            orientation = (sensorOrientation - surfaceRotation + 360) % 360;
        }
        SDKUtil.Log.v(TAG, "sensor orientation base display: " + orientation);
        return orientation;
    }

    /**
     * Crops the physical sensor to the stream's aspect ratio, then applies 2 * atan(size / focal /
     * 2) for each axis. Example: a 6.4x4.8 mm sensor (ratio 1.333) with a 1920x1080 stream (ratio
     * 1.778) keeps the width and scales the height to 4.8 * 1.333 / 1.778 = 3.6; at 4.0 mm focal
     * length that gives about 77 and 48 degrees.
     */
    private int[] getSensorViewAngle(final SizeF sensorSize, final Size streamSize, float focalLength) {
        float sensorRatio = sensorSize.getWidth() / sensorSize.getHeight();
        float streamRatio = (float) streamSize.getWidth() / streamSize.getHeight();
        float width = sensorSize.getWidth();
        float height = sensorSize.getHeight();

        // A wider sensor loses width and a taller sensor loses height; equal ratios keep the full
        // sensor.
        if (sensorRatio > streamRatio) {
            width *= streamRatio / sensorRatio;
        } else if (sensorRatio < streamRatio) {
            height *= (1.0f / streamRatio) / (1.0f / sensorRatio);
        }

        // The cast truncates toward zero, so 77.3 degrees becomes 77.
        int horizontal = (int) (Math.atan(width / focalLength / 2.f) * 2.f * 180.f / Math.PI);
        int vertical = (int) (Math.atan(height / focalLength / 2.f) * 2.f * 180.f / Math.PI);

        int[] viewAngle = new int[2];
        viewAngle[0] = horizontal;
        viewAngle[1] = vertical;

        SDKUtil.Log.v(TAG, "sensor horizontal angle: " + viewAngle[0] + ", vertical angle: " + viewAngle[1]);
        return viewAngle;
    }

    private ImageReader.OnImageAvailableListener mPreviewListener
        = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            SDKUtil.Log.d(TAG, "onImageAvailable..");
            Image image = null;
            try {
                // acquireLatestImage drops any older queued frames, so only the newest frame is
                // processed.
                image = imageReader.acquireLatestImage();
                if (image != null) {
                    synchronized (mLock) {
                        // Frames arriving in IDLE or PROCESSING are still acquired and closed but
                        // are not sent.
                        if (mState == PANORAMA_STATE.STARTED) {
                            NativeUtil.convertFlexibleToNV21(image, mNV21StreamBuffer);
                            // 16: preview stream input
                            mProcessor.sendToNative(16, mNV21StreamBuffer);
                        }
                    }
                }
            } finally {
                if (image != null) {
                    image.close();
                }
            }
        }
    };

    NativeProcessor.NativeEventCallback mNativeEventCallback = new NativeProcessor.NativeEventCallback() {
        @Override
        public void onEvent(int event, final int value1, final int value2, ByteBuffer buffer) {
            // Both are read once, so a posted runnable still has them if setEventCallback(null)
            // runs before it.
            final EventCallback callback = mUserCallback;
            final Handler handler = mUserHandler;
            switch (event) {
                case 64: {
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_STILL_IMAGE");
                    // The native buffer is wrapped as a JPEG image of size value1 by value2 before
                    // it is posted.
                    Image image = ProcessorImageUtil.createInstance(
                        buffer, ImageFormat.JPEG, value1, value2);
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                synchronized (mLock) {
                                    // State returns to IDLE only when this runnable runs on the
                                    // app's handler, so until then a new start() still sees
                                    // PROCESSING and throws.
                                    mState = PANORAMA_STATE.IDLE;
                                }
                                callback.onProcessCompleted(image);
                            }
                        };
                        handler.post(runnable);
                    }
                    break;
                }
                case 1: {
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_ERROR: " + value1);
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                synchronized (mLock) {
                                    // An error ends the capture in the same way as a result: the
                                    // state goes back to IDLE before the app is told.
                                    mState = PANORAMA_STATE.IDLE;
                                }
                                callback.onError(value1);
                            }
                        };
                        handler.post(runnable);
                    }
                    break;
                }
                case NATIVE_PROCESSOR_MSG_PANORAMA_RECT_CENTER_POINT: {
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_RECT_CENTER_POINT: x(" + value1 + "), y(" + value2 + ")");
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onRectChanged(value1, value2);
                            }
                        };
                        handler.post(runnable);
                    }
                    break;
                }
                case NATIVE_PROCESSOR_MSG_PANORAMA_PROGRESS_STITCHING: {
                    // Logged as value1 out of value2, but only value1 is passed to the callback.
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_PROGRESS_STITCHING: " + value1 + "/" + value2);
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onStitchingProgressed(value1);
                            }
                        };
                        handler.post(runnable);
                    }
                    break;
                }
                case NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED: {
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED");
                    // No callback is posted for this event.
                    break;
                }
                case NATIVE_PROCESSOR_MSG_PANORAMA_DIR: {
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_DIR: direction(" + value1 + ")");
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onDirectionChanged(value1);
                            }
                        };
                        handler.post(runnable);
                    }
                    break;
                }
                case NATIVE_PROCESSOR_MSG_PANORAMA_LIVE_STITCHING_PREVIEW_DATA: {
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_LIVE_STITCHING_PREVIEW_DATA");

                    // The bitmap is decoded first and the native buffer is released at once, so
                    // the posted runnable never touches the native memory; a bitmap that fails to
                    // decode is not delivered.
                    Bitmap image = ImageUtil.decodeRgbaBitmap(buffer,null);
                    NativeUtil.releaseNativeHeap(buffer);
                    if (callback != null && handler != null && null != image) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onLivePreviewDataStitched(image);
                            }
                        };
                        handler.post(runnable);
                    }
                    break;
                }
                case NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED_MAX_FRAMES: {
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED_MAX_FRAMES");
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onMaxFramesCaptured();
                            }
                        };
                        handler.post(runnable);
                    }
                    break;
                }
                case NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED_MAX_STITCH: {
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_CAPTURED_MAX_STITCH");
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onMaxFramesCaptured();
                            }
                        };
                        handler.post(runnable);
                    }
                    break;
                }
                case NATIVE_PROCESSOR_MSG_PANORAMA_WARN_MOVE_SLOWLY: {
                    SDKUtil.Log.d(TAG, "NATIVE_PROCESSOR_MSG_PANORAMA_WARN_MOVE_SLOWLY");
                    if (callback != null && handler != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onMovingTooFast();
                            }
                        };
                        handler.post(runnable);
                    }
                    break;
                }
            }
        }
    };

    @Override
    public synchronized Surface getInputSurface() {
        throwIfProcessorIsClosed();
        checkInitialized();
        // The camera session must target this surface for frames to reach the listener.
        return mPreviewReader.getSurface();
    }

    @Override
    public synchronized void start() {
        throwIfProcessorIsClosed();
        checkInitialized();

        // start is allowed only from IDLE, which includes the case where a previous result has not
        // been posted to the app yet.
        if (mState != PANORAMA_STATE.IDLE) {
            throw new IllegalStateException("SCameraPanoramaProcessor is already started");
        }

        SDKUtil.Log.v(TAG, "start");
        // Native command first, then the state change; the lock is held for both, so the frame
        // listener cannot send a frame between them.
        mProcessor.sendCommand(1000, 0, 0);
        mState = PANORAMA_STATE.STARTED;
    }

    @Override
    public synchronized void stop() {
        throwIfProcessorIsClosed();
        checkInitialized();

        // After this call no more frames are forwarded, and the state stays PROCESSING until the
        // native result or error event is handled.
        if (mState == PANORAMA_STATE.STARTED) {
            SDKUtil.Log.v(TAG, "stop");
            mProcessor.sendCommand(1001, 0, 0);
            mState = PANORAMA_STATE.PROCESSING;
        } else if (mState == PANORAMA_STATE.IDLE) {
            throw new IllegalStateException("SCameraPanoramaProcessor is not started");
        } else if (mState == PANORAMA_STATE.PROCESSING) {
            throw new IllegalStateException("SCameraPanoramaProcessor is already stopped");
        }
    }

    @Override
    public synchronized void cancel() {
        throwIfProcessorIsClosed();
        checkInitialized();

        // Only a running capture can be cancelled; once stop has moved the state to PROCESSING,
        // cancel throws and the capture runs to its native result.
        if (mState == PANORAMA_STATE.STARTED) {
            SDKUtil.Log.v(TAG, "cancel");
            mProcessor.sendCommand(1002, 0, 0);
            mState = PANORAMA_STATE.IDLE;
        } else if (mState == PANORAMA_STATE.IDLE) {
            throw new IllegalStateException("SCameraPanoramaProcessor is not started");
        } else if (mState == PANORAMA_STATE.PROCESSING) {
            throw new IllegalStateException("SCameraPanoramaProcessor is already stopped");
        }
    }

    @Override
    protected void performClose() {
        // Releases the native processor; it does not run deinitialize, so a caller is expected to
        // deinitialize first.
        mProcessor.close();
    }
}
