/*
 * Stand-in for the device's native image library behind SCameraImage: a Java store of images kept as raw
 * bytes in their format (0 RGB24, 2 RGBA32, 3 NV21, 4 YUYV), converted through ARGB pixels, with JPEG
 * through BitmapFactory and Bitmap.compress. Handles start at 1; 0 means failure. Called members only.
 */
package com.samsung.android.sdk.camera.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class SCameraImageInterface {
    private static final Map<Long, Image> sImages = new ConcurrentHashMap<>();
    private static final AtomicLong sNextHandle = new AtomicLong(1);

    private static final class Image {
        final int mWidth;
        final int mHeight;
        final int mFormat;
        final byte[] mData;

        Image(int width, int height, int format, byte[] data) {
            mWidth = width;
            mHeight = height;
            mFormat = format;
            mData = data;
        }
    }

    private SCameraImageInterface() {
    }

    private static long add(int width, int height, int format, byte[] data) {
        long handle = sNextHandle.getAndIncrement();
        sImages.put(handle, new Image(width, height, format, data));
        return handle;
    }

    private static long add(Bitmap bitmap, int format) {
        if (bitmap == null) {
            return 0;
        }
        int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return add(bitmap.getWidth(), bitmap.getHeight(), format, fromArgb(format, argb, bitmap.getWidth(), bitmap.getHeight()));
    }

    static long nativeCreateSIImage(int width, int height, int format) {
        int[] black = new int[width * height];
        Arrays.fill(black, 0xff000000);
        return add(width, height, format, fromArgb(format, black, width, height));
    }

    static long nativeCreateSIImagefromYuvBuffer(int width, int height, int format, byte[] buffer) {
        return add(width, height, format, buffer.clone());
    }

    /**
     * Data that does not open with a JPEG start-of-image marker (FF D8) is refused.
     */
    static long nativeCreateSIImagefromJpegBuffer(int format, byte[] jpeg) {
        if (jpeg.length < 2 || jpeg[0] != (byte) 0xff || jpeg[1] != (byte) 0xd8) {
            return 0;
        }
        return add(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), format);
    }

    static long nativeCreateSIImagefromBitmap(Bitmap bitmap, int format) {
        return add(bitmap, format);
    }

    static long nativeCreateSIImagefromFile(String path, int format) {
        return add(BitmapFactory.decodeFile(path), format);
    }

    static long nativeConvertImageFormat(long handle, int format) {
        Image image = sImages.get(handle);
        return add(image.mWidth, image.mHeight, format, fromArgb(format, nativeGetArgb(handle), image.mWidth, image.mHeight));
    }

    static void nativeDeleteSIImage(long handle) {
        sImages.remove(handle);
    }

    static int nativeGetWidth(long handle) {
        return sImages.get(handle).mWidth;
    }

    static int nativeGetHeight(long handle) {
        return sImages.get(handle).mHeight;
    }

    static int nativeGetFormat(long handle) {
        return sImages.get(handle).mFormat;
    }

    static int nativeGetBpp(long handle) {
        return bitsPerPixel(sImages.get(handle).mFormat);
    }

    /**
     * Returns the pixel as 0xRRGGBB.
     */
    static int nativeGetPixel(long handle, int x, int y) {
        return argbAt(sImages.get(handle), x, y) & 0xffffff;
    }

    /**
     * RGB24 images only: rgb is 0xRRGGBB.
     */
    static void nativeSetPixel(long handle, int x, int y, int rgb) {
        Image image = sImages.get(handle);
        int index = (y * image.mWidth + x) * 3;
        image.mData[index] = (byte) (rgb >> 16);
        image.mData[index + 1] = (byte) (rgb >> 8);
        image.mData[index + 2] = (byte) rgb;
    }

    static int nativeSaveAsJpeg(long handle, String path, int quality) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(encodeJpeg(handle, quality));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    static int nativeSaveAsRaw(long handle, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(sImages.get(handle).mData);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    static byte[] nativeReadData(long handle) {
        return sImages.get(handle).mData.clone();
    }

    static void nativeWriteData(long handle, byte[] data) {
        byte[] target = sImages.get(handle).mData;
        System.arraycopy(data, 0, target, 0, target.length);
    }

    static int[] nativeGetArgb(long handle) {
        Image image = sImages.get(handle);
        int[] argb = new int[image.mWidth * image.mHeight];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = argbAt(image, i % image.mWidth, i / image.mWidth);
        }
        return argb;
    }

    /**
     * Scales the source into the destination's size, nearest pixel.
     */
    static void nativeResize(long source, long destination) {
        Image from = sImages.get(source);
        Image to = sImages.get(destination);
        int[] argb = new int[to.mWidth * to.mHeight];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = argbAt(from, i % to.mWidth * from.mWidth / to.mWidth, i / to.mWidth * from.mHeight / to.mHeight);
        }
        nativeWriteData(destination, fromArgb(to.mFormat, argb, to.mWidth, to.mHeight));
    }

    static byte[] nativeGetJpeg(long handle) {
        return encodeJpeg(handle, 95);
    }

    private static byte[] encodeJpeg(long handle, int quality) {
        Image image = sImages.get(handle);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(nativeGetArgb(handle), image.mWidth, image.mHeight, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static int bitsPerPixel(int format) {
        return format == 0 ? 24 : format == 2 ? 32 : format == 3 ? 12 : 16;
    }

    private static int argbAt(Image image, int x, int y) {
        byte[] d = image.mData;
        int i = y * image.mWidth + x;
        switch (image.mFormat) {
            case 0:
                return 0xff000000 | (d[i * 3] & 0xff) << 16 | (d[i * 3 + 1] & 0xff) << 8 | d[i * 3 + 2] & 0xff;
            case 2:
                return (d[i * 4 + 3] & 0xff) << 24 | (d[i * 4] & 0xff) << 16 | (d[i * 4 + 1] & 0xff) << 8 | d[i * 4 + 2] & 0xff;
            case 3: {
                int chroma = image.mWidth * image.mHeight + y / 2 * image.mWidth + (x & ~1);
                return yuvToArgb(d[i] & 0xff, d[chroma + 1] & 0xff, d[chroma] & 0xff);
            }
            default: {
                int pair = (y * image.mWidth + (x & ~1)) * 2;
                return yuvToArgb(d[pair + (x & 1) * 2] & 0xff, d[pair + 1] & 0xff, d[pair + 3] & 0xff);
            }
        }
    }

    /**
     * Chroma of NV21 and YUYV is taken from the first pixel of each block it covers.
     */
    private static byte[] fromArgb(int format, int[] argb, int width, int height) {
        byte[] d = new byte[width * height * bitsPerPixel(format) / 8];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int r = argb[i] >> 16 & 0xff;
                int g = argb[i] >> 8 & 0xff;
                int b = argb[i] & 0xff;
                int luma = clamp((299 * r + 587 * g + 114 * b) / 1000);
                byte u = (byte) clamp((-169 * r - 331 * g + 500 * b) / 1000 + 128);
                byte v = (byte) clamp((500 * r - 419 * g - 81 * b) / 1000 + 128);
                if (format == 0 || format == 2) {
                    int step = format == 0 ? 3 : 4;
                    d[i * step] = (byte) r;
                    d[i * step + 1] = (byte) g;
                    d[i * step + 2] = (byte) b;
                    if (format == 2) {
                        d[i * step + 3] = (byte) (argb[i] >>> 24);
                    }
                } else if (format == 3) {
                    d[i] = (byte) luma;
                    if ((x & 1) == 0 && (y & 1) == 0) {
                        int chroma = width * height + y / 2 * width + x;
                        d[chroma] = v;
                        d[chroma + 1] = u;
                    }
                } else {
                    int pair = (y * width + (x & ~1)) * 2;
                    d[pair + (x & 1) * 2] = (byte) luma;
                    if ((x & 1) == 0) {
                        d[pair + 1] = u;
                        d[pair + 3] = v;
                    }
                }
            }
        }
        return d;
    }

    private static int yuvToArgb(int luma, int u, int v) {
        int r = clamp(luma + 1402 * (v - 128) / 1000);
        int g = clamp(luma - (344 * (u - 128) + 714 * (v - 128)) / 1000);
        int b = clamp(luma + 1772 * (u - 128) / 1000);
        return 0xff000000 | r << 16 | g << 8 | b;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
