/*
 * Stand-in for the device's native surface utilities. Pure Java cannot reach a native window, so
 * surfaces are bookkept: a surface's size and format are those configureSurface set; until then a
 * surface has the size its window reports (Surface.getDefaultSize()) and format 0 (unknown). Frames
 * are not rendered. The YUV_420_888 to NV21 conversion is real. Called members only.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.content.Context;
import android.graphics.Point;
import android.media.Image;
import android.util.AndroidException;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.WeakHashMap;

public final class NativeUtil {
    private static final Map<Surface, int[]> sSurfaces = new WeakHashMap<>();

    public static class BufferQueueAbandonedException extends AndroidException {
        public BufferQueueAbandonedException(String message) {
            super(message);
        }
    }

    private NativeUtil() {
    }

    /**
     * Buffers handed out by the stand-ins are Java memory, freed by the garbage collector.
     */
    public static void releaseNativeHeap(ByteBuffer buffer) {
    }

    public static boolean isFaceAlignmentSupported(Context context) {
        return false;
    }

    /**
     * Version 1: output goes straight to the given surface, with no private surface in between.
     */
    public static int getNativeUtilVersion() {
        return 1;
    }

    public static synchronized void setSurfaceFormat(Surface surface, int format) throws BufferQueueAbandonedException {
        state(surface)[2] = format;
    }

    public static void disconnectSurface(Surface surface) {
    }

    public static void connectSurface(Surface surface) {
    }

    public static Surface createPrivateSurface(Surface surface) {
        return surface;
    }

    public static synchronized Size getSurfaceSize(Surface surface) throws BufferQueueAbandonedException {
        int[] state = sSurfaces.get(surface);
        if (state == null) {
            Point size = surface.getDefaultSize();
            return new Size(size.x, size.y);
        }
        return new Size(state[0], state[1]);
    }

    public static synchronized int detectSurfaceType(Surface surface) throws BufferQueueAbandonedException {
        int[] state = sSurfaces.get(surface);
        return state == null ? 0 : state[2];
    }

    public static synchronized void configureSurface(Surface surface, int width, int height, int format, boolean fixed) {
        sSurfaces.put(surface, new int[]{width, height, format});
    }

    public static void setTransformImage(Surface surface, Image image, boolean mirror) throws BufferQueueAbandonedException {
    }

    public static void produceFrame(Surface surface, ByteBuffer data, int width, int height, int format)
            throws BufferQueueAbandonedException {
    }

    /**
     * Packs a YUV_420_888 image as NV21 into dst, which must hold width * height * 3 / 2 bytes.
     */
    public static void convertFlexibleToNV21(Image image, ByteBuffer dst) {
        ByteBufferHelper.packNV21(image, dst);
    }

    private static int[] state(Surface surface) throws BufferQueueAbandonedException {
        int[] state = sSurfaces.get(surface);
        if (state == null) {
            throw new BufferQueueAbandonedException("Unknown surface");
        }
        return state;
    }
}
