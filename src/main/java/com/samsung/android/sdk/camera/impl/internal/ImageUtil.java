package com.samsung.android.sdk.camera.impl.internal;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Decodes the RGBA preview frames a native processor hands back.
 */
public final class ImageUtil {
    private ImageUtil() {
    }

    /**
     * The data holds width and height as two big-endian ints, then width * height pixels of four
     * bytes R, G, B, A. The pixels are copied, so the buffer may be freed afterwards. A null config
     * means ARGB_8888. Returns null for missing or inconsistent data.
     */
    public static Bitmap decodeRgbaBitmap(ByteBuffer data, Bitmap.Config config) {
        // Fewer than 8 bytes cannot hold the width and height.
        if (data == null || data.capacity() < 8) {
            return null;
        }
        ByteBuffer buffer = data.duplicate();
        buffer.position(0);
        int width = buffer.getInt();
        int height = buffer.getInt();
        // The long arithmetic keeps width * height * 4 from overflowing. Passing the check also
        // means width * height fits an int.
        if (width <= 0 || height <= 0 || buffer.remaining() < (long) width * height * 4) {
            return null;
        }
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            int rgba = buffer.getInt();
            // Rotates RGBA to ARGB. Example: 0x11223344 becomes 0x44112233.
            colors[i] = (rgba >>> 8) | (rgba << 24);
        }
        return Bitmap.createBitmap(colors, width, height, config == null ? Bitmap.Config.ARGB_8888 : config);
    }
}
