/*
 * Checks SCameraImage on one 160x120 NV21 frame: pixel and raw-byte reads, full-size and scaled
 * Bitmaps, a round trip through a JPEG stream and a JPEG file, and raw bytes written to disk. It
 * also checks the errors for bad buffers, refused writes and use after release.
 */
package com.samsung.android.sdk.camera.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SCameraImageTest {

    @Test
    public void imageKeepsItsPixelsThroughFormatsJpegAndFiles() throws Exception {
        // NV21 is a full luma plane followed by interleaved chroma at quarter resolution: 160 *
        // 120 = 19200 luma bytes plus 9600 chroma bytes, 28800 in all.
        byte[] nv21 = new byte[160 * 120 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // Luma equals the column, so pixel (40, 7) has luma 40 = 0x28 and reads as gray
            // 0x282828. Chroma 128 is neutral, so every pixel stays gray.
            nv21[i] = (byte) (i < 160 * 120 ? i % 160 : 128);
        }
        SCameraImage image = new SCameraImage(160, 120, SCameraImage.FORMAT_NV21, nv21);
        assertEquals(0x282828, image.getPixel(40, 7));
        assertArrayEquals(nv21, image.getPixels());
        Bitmap bitmap = image.getBitmap();
        assertEquals(0xff9f9f9f, bitmap.getPixel(159, 0));
        // At 100 wide, column 25 maps back to source column 25 * 160 / 100 = 40, so it shows the
        // same 0x28 gray.
        Bitmap half = image.getBitmap(100, 100);
        assertEquals(0xff282828, half.getPixel(25, 50));

        SCameraImage fromJpeg = new SCameraImage(SCameraImage.FORMAT_RGB24, image.getJpegStream());
        assertEquals(160, fromJpeg.getWidth());
        assertEquals(120, fromJpeg.getHeight());
        // Column 80 has luma 80 = 0x50. The delta of 3 allows for JPEG loss in the blue channel.
        assertEquals(0x50, fromJpeg.getPixel(80, 60) & 0xff, 3);
        fromJpeg.setPixel(0, 0, 0xff0000);
        assertEquals(0xff0000, fromJpeg.getPixel(0, 0));

        File jpeg = File.createTempFile("image", ".jpg");
        new SCameraImage(bitmap).saveAsJpeg(jpeg.getPath(), 90);
        SCameraImage fromFile = new SCameraImage(jpeg.getPath(), SCameraImage.FORMAT_YUYV);
        assertEquals(160 * 120 * 2, fromFile.getPixels().length);
        File raw = File.createTempFile("image", ".raw");
        image.saveAsRaw(raw.getPath());
        assertArrayEquals(nv21, Files.readAllBytes(raw.toPath()));

        assertThrows(IllegalArgumentException.class, () -> new SCameraImage(160, 120, SCameraImage.FORMAT_NV21, new byte[5]));
        assertEquals("Buffer is not Jpeg format", assertThrows(IllegalArgumentException.class,
                () -> new SCameraImage(SCameraImage.FORMAT_NV21, new byte[]{1, 2, 3, 4})).getMessage());
        // The NV21 image refuses setPixel, while the RGB24 image above accepts it.
        assertThrows(IllegalArgumentException.class, () -> image.setPixel(0, 0, 0));
        image.release();
        assertThrows(IllegalArgumentException.class, image::getPixels);
        assertTrue(jpeg.delete() && raw.delete());
    }
}
