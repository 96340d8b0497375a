/*
 * createInstance uses the framework's image class only on the vendor's devices once SDKUtil
 * reports it initialized; otherwise it builds a BufferImage whose planes are views sliced from the
 * one buffer without copying. Closing a BufferImage frees native memory once, and after close its
 * planes can no longer be fetched.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.graphics.ImageFormat;
import android.media.Image;

import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.camera.internal.SDKUtil;

import java.nio.ByteBuffer;

/**
 * Wraps a processor's output buffer in an android.media.Image. On the vendor's devices the
 * framework's own image class is used; elsewhere a plain Image over the buffer: JPEG as one plane,
 * YUV_420_888 over NV21 data as Y, U and V planes (U and V interleaved, pixel stride 2).
 */
public final class ProcessorImageUtil {
    private ProcessorImageUtil() {
    }

    public static Image createInstance(ByteBuffer data, int format, int width, int height) {
        // hasBuffer defaults to false, so close will release the buffer as native memory.
        return createInstance(data, format, width, height, false);
    }

    /**
     * hasBuffer tells that data is a Java buffer; otherwise it is native memory, freed when the
     * image is closed.
     */
    public static Image createInstance(ByteBuffer data, int format, int width, int height, boolean hasBuffer) {
        // Both checks must hold; on other devices, or before SDKUtil is initialized, the portable
        // BufferImage is used.
        if (SsdkVendorCheck.isSamsungDevice() && SDKUtil.isInitialized()) {
            return SDKUtil.createImage(data, width, height, format, hasBuffer);
        }
        return new BufferImage(data, format, width, height, hasBuffer);
    }

    private static final class BufferImage extends Image {
        private final ByteBuffer mData;
        private final int mFormat;
        private final int mWidth;
        private final int mHeight;
        private final boolean mHasBuffer;
        private final Plane[] mPlanes;
        private boolean mClosed;

        BufferImage(ByteBuffer data, int format, int width, int height, boolean hasBuffer) {
            mData = data;
            mFormat = format;
            mWidth = width;
            mHeight = height;
            mHasBuffer = hasBuffer;
            if (format == ImageFormat.YUV_420_888) {
                // Example for 4x2 NV21: Y is bytes 0 to 7, V sits at 8 and 10, U at 9 and 11; the
                // V view starts at ySize and the U view one byte later, each ySize / 2 - 1 = 3
                // bytes long so it ends on its last sample.
                int ySize = width * height;
                mPlanes = new Plane[]{new BufferPlane(slice(0, ySize), width, 1),
                        new BufferPlane(slice(ySize + 1, ySize / 2 - 1), width, 2),
                        new BufferPlane(slice(ySize, ySize / 2 - 1), width, 2)};
            } else {
                // Other formats, such as JPEG, get a single plane over the whole buffer up to its
                // limit, with both strides 0.
                mPlanes = new Plane[]{new BufferPlane(slice(0, data.limit()), 0, 0)};
            }
        }

        private ByteBuffer slice(int offset, int length) {
            ByteBuffer buffer = mData.duplicate();
            // duplicate leaves mData's own position and limit untouched, and the slice's index 0
            // is byte offset of the data.
            buffer.limit(offset + length);
            buffer.position(offset);
            return buffer.slice();
        }

        @Override
        public int getFormat() {
            return mFormat;
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            if (mClosed) {
                throw new IllegalStateException("Image is already closed");
            }
            // The array is copied so callers can't replace planes, while the plane buffers
            // themselves are shared.
            return mPlanes.clone();
        }

        @Override
        public synchronized void close() {
            // Synchronized and guarded by mClosed, so native memory is released at most once even
            // when close is called again or from two threads; Java buffers are not released here.
            if (!mClosed && !mHasBuffer) {
                NativeUtil.releaseNativeHeap(mData);
            }
            mClosed = true;
        }
    }

    private static final class BufferPlane extends Image.Plane {
        private final ByteBuffer mBuffer;
        private final int mRowStride;
        private final int mPixelStride;

        BufferPlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            mBuffer = buffer;
            mRowStride = rowStride;
            mPixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return mRowStride;
        }

        @Override
        public int getPixelStride() {
            return mPixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return mBuffer;
        }
    }
}
