package com.samsung.android.sdk.camera.impl.internal;

import android.graphics.Bitmap;

import com.madgag.gif.fmsware.NeuQuant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes an animated GIF89a. processFrame quantizes a frame to a 256-colour palette and may run on
 * several threads at once; writeFrame then writes the frames one by one in order, the first with the
 * global colour table and the loop extension, later ones with a local table, each LZW-compressed.
 */
public class AnimatedGifEncoder {
    private static final int SAMPLE_FACTOR = 10;
    private int mWidth;
    private int mHeight;
    private int mDelay;
    private int mRepeat = -1;
    private OutputStream mOut;
    private boolean mFirstFrame = true;

    public AnimatedGifEncoder() {
    }

    /**
     * Delay between frames in milliseconds; GIF stores it in hundredths of a second.
     */
    public void setDelay(int ms) {
        // Rounds to the nearest hundredth. Example: 100 ms gives 10, and 15 ms gives round(1.5) =
        // 2.
        mDelay = Math.round(ms / 10.0f);
    }

    /**
     * 0 loops forever, n > 0 repeats n times; a negative value writes no loop extension.
     */
    public void setRepeat(int count) {
        mRepeat = count;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public boolean start(OutputStream out) {
        if (out == null) {
            return false;
        }
        mOut = out;
        mFirstFrame = true;
        try {
            out.write("GIF89a".getBytes("US-ASCII"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the frame at the encoder's size and maps each pixel to its nearest palette entry.
     */
    public static FrameData processFrame(AnimatedGifEncoder encoder, Bitmap bitmap, int index) {
        // The bitmap must be at least the size given to setSize. Pixels are read at that width and
        // height.
        int count = encoder.mWidth * encoder.mHeight;
        int[] argb = new int[count];
        bitmap.getPixels(argb, 0, encoder.mWidth, 0, 0, encoder.mWidth, encoder.mHeight);
        byte[] rgb = new byte[count * 3];
        for (int i = 0; i < count; i++) {
            // Alpha is dropped. Each pixel becomes three bytes R, G, B.
            rgb[i * 3] = (byte) (argb[i] >> 16);
            rgb[i * 3 + 1] = (byte) (argb[i] >> 8);
            rgb[i * 3 + 2] = (byte) argb[i];
        }
        NeuQuant quantizer = new NeuQuant(rgb, rgb.length, SAMPLE_FACTOR);
        byte[] colorTable = quantizer.process();
        byte[] indexedPixels = new byte[count];
        for (int i = 0; i < count; i++) {
            indexedPixels[i] = (byte) quantizer.map(rgb[i * 3] & 0xff, rgb[i * 3 + 1] & 0xff, rgb[i * 3 + 2] & 0xff);
        }
        return new FrameData(indexedPixels, colorTable, index);
    }

    public boolean writeFrame(FrameData frame) {
        if (mOut == null) {
            return false;
        }
        try {
            if (mFirstFrame) {
                // The first frame writes the logical screen descriptor right after the "GIF89a"
                // header, so start() must come first.
                writeShort(mWidth);
                writeShort(mHeight);
                // global colour table of 2^(7+1) entries, 8 bits of colour resolution
                mOut.write(new byte[]{(byte) 0xf7, 0, 0});
                mOut.write(frame.mColorTable);
                if (mRepeat >= 0) {
                    // NETSCAPE2.0 application extension: sub-block size 3, id 1, then the loop
                    // count.
                    mOut.write(new byte[]{0x21, (byte) 0xff, 11});
                    mOut.write("NETSCAPE2.0".getBytes("US-ASCII"));
                    mOut.write(new byte[]{3, 1});
                    writeShort(mRepeat);
                    mOut.write(0);
                }
            }
            // graphic control extension: no disposal, no transparency, the frame delay
            mOut.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
            writeShort(mDelay);
            // These are the transparent colour index and the block terminator.
            mOut.write(new byte[]{0, 0});
            // image descriptor covering the whole screen; later frames carry a local colour table
            mOut.write(0x2c);
            writeShort(0);
            writeShort(0);
            writeShort(mWidth);
            writeShort(mHeight);
            if (mFirstFrame) {
                // No local table: the first frame uses the global one.
                mOut.write(0);
            } else {
                // 0x87 flags a local table of 256 entries.
                mOut.write(0x87);
                mOut.write(frame.mColorTable);
            }
            writeLzw(frame.mIndexedPixels);
            mFirstFrame = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (mOut == null) {
            return false;
        }
        try {
            // GIF trailer. mOut is cleared even if writing fails, so later calls return false. The
            // stream itself is not closed.
            mOut.write(0x3b);
            mOut.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            mOut = null;
        }
    }

    private void writeShort(int value) throws IOException {
        // Little-endian, as GIF requires. Example: 300 is written as 0x2c, 0x01.
        mOut.write(value & 0xff);
        mOut.write((value >> 8) & 0xff);
    }

    /**
     * GIF's variable-length LZW: 8-bit minimum code size, codes packed least significant bit first,
     * a clear code whenever the 4096-entry table is full, then sub-blocks of up to 255 bytes.
     */
    private void writeLzw(byte[] pixels) throws IOException {
        final int clearCode = 256;
        final int endCode = 257;
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        HashMap<Integer, Integer> table = new HashMap<>();
        int nextCode = endCode + 1;
        int codeSize = 9;
        // The stream starts with the clear code in 9 bits. bits holds unwritten bits, with
        // bitCount of them valid.
        int bits = clearCode;
        int bitCount = codeSize;
        // An empty array has no pixels[0] to start from.
        int prefix = pixels[0] & 0xff;
        for (int i = 1; i <= pixels.length; i++) {
            int pixel = -1;
            if (i < pixels.length) {
                pixel = pixels[i] & 0xff;
                // The key packs a prefix code below 4096 with an 8-bit pixel, so it stays under
                // 2^20 and is unique per pair.
                Integer found = table.get((prefix << 8) | pixel);
                if (found != null) {
                    prefix = found;
                    continue;
                }
            }
            // At most 7 leftover bits, a 12-bit code and a 9-bit clear code are pending at once,
            // so bits never needs more than 32.
            bits |= prefix << bitCount;
            bitCount += codeSize;
            // the decoder widens its codes once it has filled the current code space
            if (nextCode >= (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
            if (pixel >= 0) {
                if (nextCode < 4096) {
                    table.put((prefix << 8) | pixel, nextCode++);
                } else {
                    // The clear code is emitted at the current width before the width resets to 9.
                    bits |= clearCode << bitCount;
                    bitCount += codeSize;
                    table.clear();
                    nextCode = endCode + 1;
                    codeSize = 9;
                }
                prefix = pixel;
            }
            for (; bitCount >= 8; bitCount -= 8, bits >>>= 8) {
                packed.write(bits);
            }
        }
        bits |= endCode << bitCount;
        // Flushes the end code and any last partial byte.
        for (bitCount += codeSize; bitCount > 0; bitCount -= 8, bits >>>= 8) {
            packed.write(bits);
        }
        byte[] data = packed.toByteArray();
        // Minimum code size 8 matches the clear code 256.
        mOut.write(8);
        // Example: 600 bytes go out as sub-blocks of 255, 255 and 90, then the zero terminator.
        for (int offset = 0; offset < data.length; offset += 255) {
            int length = Math.min(255, data.length - offset);
            mOut.write(length);
            mOut.write(data, offset, length);
        }
        mOut.write(0);
    }

    public static final class FrameData {
        final byte[] mIndexedPixels;
        final byte[] mColorTable;
        final int mIndex;

        FrameData(byte[] indexedPixels, byte[] colorTable, int index) {
            mIndexedPixels = indexedPixels;
            mColorTable = colorTable;
            mIndex = index;
        }
    }
}
