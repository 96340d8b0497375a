/*
 * Stand-in for the device's native image-processing engine behind the processors. It keeps each
 * processor's parameters and computes the result from the frames it is sent, on NV21 pixels (JPEG
 * input and output go through SCameraImage): HDR and low light average the frames, depth of field
 * passes the sharpest one, haze removal stretches the contrast of the luma (of stills, and of stream
 * frames in place), panorama joins the stream frames captured between start and stop side by side.
 * Events go to the callback through the handler given to initialize: 64 result, 1 error (arg1 code),
 * 5015 panorama frame limit reached. Called members only.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.graphics.ImageFormat;
import android.os.Handler;
import android.util.Range;
import android.util.Size;

import com.samsung.android.sdk.camera.image.SCameraImage;
import com.samsung.android.sdk.camera.processor.SCameraProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class NativeProcessor {
    private static final int MSG_STILL = 64;
    private static final int MSG_STREAM = 16;
    private static final int MSG_ERROR = 1;
    private static final int MSG_PANORAMA_MAX_FRAMES = 5015;
    private static final int CMD_START = 1000;
    private static final int CMD_STOP = 1001;
    private static final int ERROR_PROCESSING = 5003;
    private static final int PANORAMA_MAX_FRAMES = 8;

    public interface NativeEventCallback {
        void onEvent(int msgId, int arg1, int arg2, ByteBuffer data);
    }

    private final String mName;
    private final NativeProcessorParameters mParameters = new NativeProcessorParameters();
    private final List<byte[]> mFrames = new ArrayList<>();
    private NativeEventCallback mCallback;
    private Handler mHandler;
    private int mBatchSize;
    private boolean mCapturing;

    /**
     * The Java stand-ins are always present.
     */
    public static boolean checkCoreBaseLoaded() {
        return true;
    }

    public NativeProcessor(String processorName, NativeProcessorParameters initial) {
        mName = processorName.substring(processorName.lastIndexOf('.') + 1);
        mParameters.unflatten(initial.flatten());
        Size[] stillSizes = initial.get(NativeProcessorParameters.STILL_SIZE_LIST);
        Size[] streamSizes = initial.get(NativeProcessorParameters.STREAM_SIZE_LIST);
        int[] formats = {ImageFormat.JPEG, ImageFormat.NV21};
        List<String> keys = new ArrayList<>();
        set(keys, SCameraProcessor.CAMERA_ID, Integer.class, 0);
        set(keys, SCameraProcessor.STILL_SIZE, Size.class, stillSizes == null ? null : stillSizes[0]);
        set(keys, SCameraProcessor.STILL_INPUT_FORMAT, Integer.class, stillSizes == null ? null : ImageFormat.JPEG);
        set(keys, SCameraProcessor.STILL_OUTPUT_FORMAT, Integer.class, stillSizes == null ? null : ImageFormat.JPEG);
        set(keys, SCameraProcessor.STILL_INPUT_FORMAT_LIST, int[].class, stillSizes == null ? null : formats);
        set(keys, SCameraProcessor.STILL_OUTPUT_FORMAT_LIST, int[].class, stillSizes == null ? null : formats);
        set(keys, SCameraProcessor.STREAM_SIZE, Size.class, streamSizes == null ? null : streamSizes[0]);
        set(keys, SCameraProcessor.STREAM_FORMAT, Integer.class, streamSizes == null ? null : ImageFormat.NV21);
        int count = mName.equals("hdr") ? 3 : mName.equals("dof") ? 2 : 0;
        Range<Integer> range = mName.equals("lls") ? new Range<>(2, 8) : count > 0 ? new Range<>(count, count) : null;
        if (range != null) {
            mParameters.set(new NativeProcessorParameters.Key<>(SCameraProcessor.MULTI_INPUT_COUNT_RANGE.getName(),
                    new TypeReferenceForSDK<Range<Integer>>() {}), range);
            keys.add(SCameraProcessor.MULTI_INPUT_COUNT_RANGE.getName());
        }
        mParameters.set(NativeProcessorParameters.AVAILABLE_KEY_LIST, keys.toArray(new String[0]));
    }

    private <T> void set(List<String> keys, SCameraProcessorParameter.Key<T> key, Class<T> type, T value) {
        if (value != null) {
            mParameters.set(nativeKey(key, type), value);
            keys.add(key.getName());
        }
    }

    private static <T> NativeProcessorParameters.Key<T> nativeKey(SCameraProcessorParameter.Key<T> key, Class<T> type) {
        return new NativeProcessorParameters.Key<>(key.getName(), TypeReferenceForSDK.createSpecializedTypeReference(type));
    }

    public synchronized void setNativeEventCallback(NativeEventCallback callback) {
        mCallback = callback;
    }

    public synchronized NativeProcessorParameters getParameters() {
        NativeProcessorParameters copy = new NativeProcessorParameters();
        copy.unflatten(mParameters.flatten());
        return copy;
    }

    public synchronized void setParameters(NativeProcessorParameters parameters) {
        mParameters.unflatten(parameters.flatten());
    }

    public synchronized void initialize(Handler handler) {
        mHandler = handler;
        mFrames.clear();
        mCapturing = false;
    }

    public synchronized void deinitialize() {
        mHandler = null;
        mFrames.clear();
    }

    public void close() {
        deinitialize();
    }

    /**
     * arg1 of CMD_START is the number of stills the next batch holds (0 starts panorama capture).
     */
    public synchronized void sendCommand(int cmd, int arg1, int arg2) {
        if (cmd == CMD_START) {
            mBatchSize = arg1;
            mCapturing = mName.equals("panorama");
            mFrames.clear();
        } else if (cmd == CMD_STOP && mCapturing) {
            mCapturing = false;
            final List<byte[]> frames = new ArrayList<>(mFrames);
            final Size size = mParameters.get(nativeKey(SCameraProcessor.STREAM_SIZE, Size.class));
            mFrames.clear();
            post(new Runnable() {
                @Override
                public void run() {
                    if (frames.isEmpty()) {
                        deliver(MSG_ERROR, ERROR_PROCESSING, 0, null);
                        return;
                    }
                    int width = size.getWidth() * frames.size();
                    byte[] jpeg = toFormat(join(frames, size.getWidth(), size.getHeight()), ImageFormat.JPEG, width, size.getHeight());
                    deliver(MSG_STILL, width, size.getHeight(), ByteBuffer.wrap(jpeg));
                }
            });
        } else {
            mCapturing = false;
            mFrames.clear();
        }
    }

    public synchronized void sendToNative(int msg, ByteBuffer data) {
        if (msg == MSG_STREAM) {
            Size size = mParameters.get(nativeKey(SCameraProcessor.STREAM_SIZE, Size.class));
            if (mName.equals("haze")) {
                byte[] frame = bytes(data);
                stretchLuma(frame, size.getWidth() * size.getHeight());
                ByteBuffer target = data.duplicate();
                target.position(0);
                target.put(frame);
            } else if (mCapturing && mFrames.size() < PANORAMA_MAX_FRAMES) {
                mFrames.add(bytes(data));
                if (mFrames.size() == PANORAMA_MAX_FRAMES) {
                    post(event(MSG_PANORAMA_MAX_FRAMES, 0, 0));
                }
            }
            return;
        }
        mFrames.add(bytes(data));
        Range<Integer> range = mParameters.get(new NativeProcessorParameters.Key<>(
                SCameraProcessor.MULTI_INPUT_COUNT_RANGE.getName(), new TypeReferenceForSDK<Range<Integer>>() {}));
        int batch = mBatchSize > 0 ? mBatchSize : range == null ? 1 : range.getLower();
        if (mFrames.size() < batch) {
            return;
        }
        final List<byte[]> frames = new ArrayList<>(mFrames);
        final Size size = mParameters.get(nativeKey(SCameraProcessor.STILL_SIZE, Size.class));
        final int inputFormat = mParameters.get(nativeKey(SCameraProcessor.STILL_INPUT_FORMAT, Integer.class));
        final int outputFormat = mParameters.get(nativeKey(SCameraProcessor.STILL_OUTPUT_FORMAT, Integer.class));
        mFrames.clear();
        mBatchSize = 0;
        post(new Runnable() {
            @Override
            public void run() {
                int width = size.getWidth();
                int height = size.getHeight();
                try {
                    List<byte[]> nv21 = new ArrayList<>();
                    for (byte[] frame : frames) {
                        nv21.add(inputFormat == ImageFormat.NV21 ? frame : toFormat(frame, ImageFormat.NV21, width, height));
                    }
                    byte[] result;
                    if (mName.equals("dof")) {
                        result = sharpest(nv21, width, height);
                    } else {
                        result = average(nv21);
                        if (mName.equals("haze")) {
                            stretchLuma(result, width * height);
                        }
                    }
                    if (outputFormat != ImageFormat.NV21) {
                        result = toFormat(result, outputFormat, width, height);
                    }
                    deliver(MSG_STILL, 0, 0, ByteBuffer.wrap(result));
                } catch (RuntimeException e) {
                    deliver(MSG_ERROR, ERROR_PROCESSING, 0, null);
                }
            }
        });
    }

    private Runnable event(final int msg, final int arg1, final int arg2) {
        return new Runnable() {
            @Override
            public void run() {
                deliver(msg, arg1, arg2, null);
            }
        };
    }

    private void post(Runnable runnable) {
        if (mHandler != null) {
            mHandler.post(runnable);
        }
    }

    private void deliver(int msg, int arg1, int arg2, ByteBuffer data) {
        NativeEventCallback callback;
        synchronized (this) {
            callback = mCallback;
        }
        if (callback != null) {
            callback.onEvent(msg, arg1, arg2, data);
        }
    }

    private static byte[] bytes(ByteBuffer data) {
        ByteBuffer source = data.duplicate();
        source.position(0);
        byte[] result = new byte[source.remaining()];
        source.get(result);
        return result;
    }

    /**
     * Converts between JPEG and NV21 data of the given size through SCameraImage; a JPEG of another
     * size is rejected.
     */
    private static byte[] toFormat(byte[] data, int format, int width, int height) {
        SCameraImage image = format == ImageFormat.NV21 ? new SCameraImage(SCameraImage.FORMAT_NV21, data)
                : new SCameraImage(width, height, SCameraImage.FORMAT_NV21, data);
        try {
            if (image.getWidth() != width || image.getHeight() != height) {
                throw new IllegalArgumentException("Image is not " + width + "x" + height);
            }
            return format == ImageFormat.NV21 ? image.getPixels() : image.getJpegStream();
        } finally {
            image.release();
        }
    }

    private static byte[] average(List<byte[]> frames) {
        byte[] result = new byte[frames.get(0).length];
        for (int i = 0; i < result.length; i++) {
            int sum = 0;
            for (byte[] frame : frames) {
                sum += frame[i] & 0xff;
            }
            result[i] = (byte) ((sum + frames.size() / 2) / frames.size());
        }
        return result;
    }

    /**
     * The frame whose luma changes most between neighbouring pixels.
     */
    private static byte[] sharpest(List<byte[]> frames, int width, int height) {
        byte[] best = null;
        long bestEnergy = -1;
        for (byte[] frame : frames) {
            long energy = 0;
            for (int y = 0; y + 1 < height; y++) {
                for (int x = 0; x + 1 < width; x++) {
                    int luma = frame[y * width + x] & 0xff;
                    energy += Math.abs((frame[y * width + x + 1] & 0xff) - luma)
                            + Math.abs((frame[(y + 1) * width + x] & 0xff) - luma);
                }
            }
            if (energy > bestEnergy) {
                best = frame;
                bestEnergy = energy;
            }
        }
        return best;
    }

    /**
     * Spreads the luma of the first lumaSize bytes over the full range 0..255.
     */
    private static void stretchLuma(byte[] nv21, int lumaSize) {
        int min = 255;
        int max = 0;
        for (int i = 0; i < lumaSize; i++) {
            min = Math.min(min, nv21[i] & 0xff);
            max = Math.max(max, nv21[i] & 0xff);
        }
        if (max > min) {
            for (int i = 0; i < lumaSize; i++) {
                nv21[i] = (byte) (((nv21[i] & 0xff) - min) * 255 / (max - min));
            }
        }
    }

    /**
     * Places NV21 frames of one size next to each other, left to right.
     */
    private static byte[] join(List<byte[]> frames, int width, int height) {
        int count = frames.size();
        byte[] result = new byte[width * count * height * 3 / 2];
        for (int row = 0; row < height * 3 / 2; row++) {
            for (int i = 0; i < count; i++) {
                System.arraycopy(frames.get(i), row * width, result, (row * count + i) * width, width);
            }
        }
        return result;
    }
}
