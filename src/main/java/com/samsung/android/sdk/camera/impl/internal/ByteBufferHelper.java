package com.samsung.android.sdk.camera.impl.internal;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Copies an Image into the buffer layout the native processors take: JPEG data as it is, and
 * YUV_420_888 packed as NV21 (the full Y plane, then V and U interleaved per 2x2 block).
 */
public final class ByteBufferHelper {

    public ByteBufferHelper() {
    }

    /**
     * Returns a new direct buffer positioned at 0 for each call, since the native side may still
     * be reading an earlier one.
     */
    public ByteBuffer getByteBuffer(Image image) {
        ByteBuffer result;
        if (image.getFormat() == ImageFormat.JPEG) {
            // The duplicate leaves the image's own buffer position untouched. Copying starts at 0
            // whatever that position was.
            ByteBuffer source = image.getPlanes()[0].getBuffer().duplicate();
            source.position(0);
            result = ByteBuffer.allocateDirect(source.remaining());
            result.put(source);
        } else if (image.getFormat() == ImageFormat.YUV_420_888) {
            // Y at one byte per pixel plus quarter-size V and U. Example: 640x480 gives 307200 +
            // 153600 = 460800.
            result = ByteBuffer.allocateDirect(image.getWidth() * image.getHeight() * 3 / 2);
            packNV21(image, result);
        } else {
            throw new IllegalArgumentException(String.format("Unsupported image format 0x%x", image.getFormat()));
        }
        result.position(0);
        return result;
    }

    /**
     * Writes a YUV_420_888 image as NV21 into dst from position 0, honouring each plane's row and
     * pixel stride. dst must hold width * height * 3 / 2 bytes.
     */
    static void packNV21(Image image, ByteBuffer dst) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        dst.clear();
        ByteBuffer y = planes[0].getBuffer();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // The stride-based index skips row padding and any pixel gaps in the plane.
                dst.put(y.get(row * planes[0].getRowStride() + col * planes[0].getPixelStride()));
            }
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // U and V are read at the same offset, using plane 1's strides for both.
                int index = row * planes[1].getRowStride() + col * planes[1].getPixelStride();
                dst.put(v.get(index));
                dst.put(u.get(index));
            }
        }
        dst.rewind();
    }
}
