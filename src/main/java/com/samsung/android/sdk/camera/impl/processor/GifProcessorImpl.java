/*
 * Builds an animated GIF byte array from a list of ARGB_8888 bitmaps that all match the configured
 * still size, and hands it to a user callback. initialize starts a background HandlerThread and a
 * fixed thread pool. requestMultiProcess checks the frames, marks a single job as running under
 * mProcessingStateLock and posts it to that thread. The job encodes the frames in parallel on the
 * pool, writes them in list order, and posts either the bytes or error 5003 through the user's
 * handler. deinitialize blocks until the running job clears its flag, then shuts down the pool and
 * the thread.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;

import com.samsung.android.sdk.camera.impl.internal.AnimatedGifEncoder;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessorParameters;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.internal.SDKUtil;
import com.samsung.android.sdk.camera.processor.SCameraGifProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class GifProcessorImpl extends SCameraGifProcessor {
    private static final String TAG = "SEC_SDK/" + "GifProcessorImpl";
    private ProcessorParameterImpl mParameters;
    /**
     * Bounds that setParameters passes to checkArgumentInRange: frame duration between these two
     * millisecond values, and each still-size side between 1 and MAX_DIMENSION.
     */
    private static final int TEN_MILLI = 10;
    private static final int ONE_MIN_MILLI = 1000 * 60;
    private static final int MAX_DIMENSION = 1024;
    private SCameraGifProcessor.EventCallback mUserCallback;
    private Handler mUserHandler;
    private final Object mProcessingStateLock = new Object();
    /**
     * Guarded by mProcessingStateLock; set by requestMultiProcess before posting and cleared in
     * the job's finally block, so at most one job is in flight.
     */
    private boolean mIsProcessing = false;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private ExecutorService mThreadPool;

    public GifProcessorImpl(Context context, Size[] availableStillSizeList) {
        super(context, availableStillSizeList);
        // Parameter keys are resolved against the superclass; the defaults are a 100 ms frame
        // duration and a 320x240 still size.
        mParameters = new ProcessorParameterImpl(getClass().getSuperclass());
        mParameters.set(GIF_FRAME_DURATION, 100);
        mParameters.set(STILL_SIZE, new Size(320, 240));
        // Lists GIF_FRAME_DURATION and STILL_SIZE as the only keys this processor offers.
        mParameters.getNativeParameter().set(NativeProcessorParameters.AVAILABLE_KEY_LIST, new String[]{GIF_FRAME_DURATION.getName(), STILL_SIZE.getName()});
    }

    @Override
    public void initialize() {
        throwIfProcessorIsClosed();
        checkNotInitialized();
        startBackgroundThread();
        // One worker per available processor; the per-frame encoding tasks submitted by the
        // background job run here.
        mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        setInitialized(true);
    }

    @Override
    public synchronized void deinitialize() {
        throwIfProcessorIsClosed();
        checkInitialized();
        synchronized (mProcessingStateLock) {
            // The loop checks the flag again after every wake-up; an InterruptedException is
            // swallowed and the loop simply waits again.
            while (mIsProcessing) {
                try {
                    mProcessingStateLock.wait();
                } catch (InterruptedException e) {
                }
            }
            SDKUtil.Log.v(TAG, "Wait processing done.");
        }
        // shutdown still lets tasks already submitted run; this waits at most two seconds for
        // them.
        mThreadPool.shutdown();
        try {
            mThreadPool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        stopBackgroundThread();
        setInitialized(false);
    }

    @Override
    protected void performClose() {

    }

    @Override
    public SCameraProcessorParameter getParameters() {
        throwIfProcessorIsClosed();
        // Returns a new wrapper around mParameters' native parameter, not mParameters itself.
        return new ProcessorParameterImpl(mParameters.getNativeParameter(), getClass().getSuperclass());    }

    @Override
    public synchronized void setParameters(SCameraProcessorParameter parameters) {
        throwIfProcessorIsClosed();
        Precondition.checkNotNull(parameters, "SCameraProcessorParameter must not null");
        if (!(parameters instanceof ProcessorParameterImpl)) {
            throw new IllegalArgumentException("Malformed SCameraProcessorParameter.");
        }
        try {
            ProcessorParameterImpl parameterImpl = (ProcessorParameterImpl) parameters;
            Size stillSize = parameterImpl.get(STILL_SIZE);
            Integer frameDuration = parameterImpl.get(GIF_FRAME_DURATION);
            Precondition.checkNotNull(stillSize, "STILL_SIZE must not null");
            Precondition.checkNotNull(frameDuration, "GIF_FRAME_DURATION must not null");
            // Example: a 50 ms duration with 1024x768 passes every check; 1280x720 fails on the
            // width.
            Precondition.checkArgumentInRange(frameDuration, TEN_MILLI, ONE_MIN_MILLI, "GIF_FRAME_DURATION");
            Precondition.checkArgumentInRange(stillSize.getWidth(), 1, MAX_DIMENSION, "STILL_SIZE");
            Precondition.checkArgumentInRange(stillSize.getHeight(), 1, MAX_DIMENSION, "STILL_SIZE");
            // mParameters changes only after every check has passed, so a rejected call leaves the
            // old values in place.
            mParameters.set(GIF_FRAME_DURATION, frameDuration);
            mParameters.set(STILL_SIZE, stillSize);
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new RuntimeException("setParameters failed: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void requestMultiProcess(List<Bitmap> data) {
        throwIfProcessorIsClosed();
        checkInitialized();
        Precondition.checkNotNull(data, "data must not null");
        Precondition.checkCollectionElementsNotNull(data, "data");
        if (data.isEmpty()) {
            throw new IllegalArgumentException("data must not empty");
        }
        // Size and duration are read here, on the caller's thread, so a setParameters call after
        // this request does not change this job.
        final Size gifOutputSize = mParameters.get(STILL_SIZE);
        final int gifDuration = mParameters.get(GIF_FRAME_DURATION);
        for (Bitmap bitmap : data) {
            Size size = new Size(bitmap.getWidth(), bitmap.getHeight());
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 || !size.equals(gifOutputSize)) {
                String err;
                // Example with a 320x240 target: a 320x240 RGB_565 bitmap gives "format is
                // invalid."; a 640x480 bitmap gives the size message, even if its format is also
                // wrong.
                if (size.equals(gifOutputSize)) {
                    err = "format is invalid.";
                } else {
                    err = "size is invalid";
                }
                String errorMsg = String.format("Image with size (w=%d, h=%d) and format %s is not valid, %s", size.getWidth(), size.getHeight(), bitmap.getConfig().toString(), err);
                SDKUtil.Log.e(TAG, errorMsg);
                throw new IllegalArgumentException(errorMsg);
            }
        }
        synchronized (mProcessingStateLock) {
            // Check and set happen under one lock, so a second request throws until the running
            // job's finally block clears the flag.
            if (mIsProcessing) {
                throw new RuntimeException("requestProcess fail. previous requestMultiProcess not finished.");
            }
            mIsProcessing = true;
            SDKUtil.Log.v(TAG, "Post Processing runnable.");
        }
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                SDKUtil.Log.v(TAG, "Processing started.");
                try {
                    final ByteArrayOutputStream output = new ByteArrayOutputStream();
                    final AnimatedGifEncoder encoder = new AnimatedGifEncoder();
                    encoder.setDelay(gifDuration);
                    encoder.setRepeat(0);
                    encoder.setSize(gifOutputSize.getWidth(), gifOutputSize.getHeight());
                    // result starts as start()'s return value and is AND-ed with each writeFrame
                    // and with finish; any false leads to the exception below and then to onError.
                    boolean result = encoder.start(output);
                    List<Future<AnimatedGifEncoder.FrameData>> futures = new ArrayList<>();
                    // The list passed in is read here on the background thread, after
                    // requestMultiProcess has returned.
                    for (int i = 0; i < data.size(); ++i) {
                        final Bitmap bitmap = data.get(i);
                        final int index = i;
                        // Frames are converted in parallel, and each task gets its position in the
                        // list.
                        futures.add(mThreadPool.submit(new Callable<AnimatedGifEncoder.FrameData>() {
                            @Override
                            public AnimatedGifEncoder.FrameData call() throws Exception {
                                return AnimatedGifEncoder.processFrame(encoder, bitmap, index);
                            }
                        }));
                    }
                    // Futures are read in submission order, so frames are written in list order
                    // whatever order they finish in; get blocks, and a failed task's exception
                    // goes to the catch below.
                    for (Future<AnimatedGifEncoder.FrameData> future : futures) {
                        AnimatedGifEncoder.FrameData frameData = future.get();
                        if (frameData == null) {
                            throw new RuntimeException("No frmaedata.");
                        }
                        result &= encoder.writeFrame(frameData);
                    }
                    result &= encoder.finish();
                    if (!result) {
                        throw new RuntimeException("Fail to processing.");
                    }
                    // The callback is read when processing ends, so one set or cleared during
                    // processing decides whether anything is delivered. With no callback, the
                    // result is dropped. It is read once, so the posted runnable still has it if
                    // setEventCallback(null) runs before it.
                    final SCameraGifProcessor.EventCallback callback = mUserCallback;
                    final Handler handler = mUserHandler;
                    if (callback != null && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProcessCompleted(output.toByteArray());
                            }
                        });
                    }
                } catch (Throwable ex) {
                    // Any Throwable, including a null frame, a failed encoder step or an
                    // ExecutionException, is reported as error 5003.
                    SDKUtil.Log.e(TAG, "Processing error.", ex);
                    final SCameraGifProcessor.EventCallback callback = mUserCallback;
                    final Handler handler = mUserHandler;
                    if (callback != null && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(5003);
                            }
                        });
                    }
                } finally {
                    // Runs after both success and failure, clearing the flag and waking
                    // deinitialize, which waits on the same lock.
                    synchronized (mProcessingStateLock) {
                        mIsProcessing = false;
                        SDKUtil.Log.v(TAG, "Processing done.");
                        mProcessingStateLock.notifyAll();
                    }
                }
            }
        });
    }

    @Override
    public void setEventCallback(SCameraGifProcessor.EventCallback callback, Handler handler) {
        throwIfProcessorIsClosed();
        checkInitialized();
        // Whatever checkHandler returns is stored only when a callback is given; a null callback
        // clears both fields.
        Handler callbackHandler = checkHandler(handler, callback);
        if (callback != null) {
            mUserHandler = callbackHandler;
            mUserCallback = callback;
        } else {
            mUserHandler = null;
            mUserCallback = null;
        }
    }

    private void startBackgroundThread() {
        // Gives the encoding job its own looper, so requestMultiProcess returns without waiting
        // for it.
        mBackgroundThread = new HandlerThread("GIF_BG_Thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // Queued runnables are removed before the looper quits; join then waits for the thread
            // to exit.
            mBackgroundHandler.removeCallbacksAndMessages(null);
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                // These references are cleared only after join returns normally.
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
