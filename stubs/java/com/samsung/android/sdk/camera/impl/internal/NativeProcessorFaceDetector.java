/*
 * Stand-in for the device's native face and skin-tone detector, on the platform's
 * android.media.FaceDetector: the box of the most confident face is estimated from its eye
 * distance, and the skin tone range is the range of luma inside that box. Called members only.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.media.Image;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class NativeProcessorFaceDetector {
    private static final int MAX_FACES = 8;

    public static class FaceInfo {
        public int mFaceNum;
        public int mWidth;
        public int mHeight;
        public int mFaceLeft;
        public int mFaceTop;
        public int mFaceRight;
        public int mFaceBottom;
        public int mSkinToneMin;
        public int mSkinToneMax;
    }

    public NativeProcessorFaceDetector() {
    }

    public void initialize() {
    }

    public void deinitialize() {
    }

    public FaceInfo processImage(Bitmap bitmap) {
        FaceInfo info = new FaceInfo();
        info.mWidth = bitmap.getWidth();
        info.mHeight = bitmap.getHeight();
        // the platform detector takes RGB_565 of even width
        Bitmap input = Bitmap.createBitmap(bitmap, 0, 0, info.mWidth & ~1, info.mHeight).copy(Bitmap.Config.RGB_565, false);
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        info.mFaceNum = new FaceDetector(input.getWidth(), input.getHeight(), MAX_FACES).findFaces(input, faces);
        FaceDetector.Face best = null;
        for (int i = 0; i < info.mFaceNum; i++) {
            if (best == null || faces[i].confidence() > best.confidence()) {
                best = faces[i];
            }
        }
        if (best != null) {
            PointF middle = new PointF();
            best.getMidPoint(middle);
            float eyes = best.eyesDistance();
            info.mFaceLeft = Math.max(0, (int) (middle.x - eyes));
            info.mFaceTop = Math.max(0, (int) (middle.y - eyes));
            info.mFaceRight = Math.min(info.mWidth - 1, (int) (middle.x + eyes));
            info.mFaceBottom = Math.min(info.mHeight - 1, (int) (middle.y + eyes * 1.5f));
            info.mSkinToneMin = 255;
            for (int y = info.mFaceTop; y <= info.mFaceBottom; y++) {
                for (int x = info.mFaceLeft; x <= info.mFaceRight; x++) {
                    int color = bitmap.getPixel(x, y);
                    int luma = (299 * (color >> 16 & 0xff) + 587 * (color >> 8 & 0xff) + 114 * (color & 0xff)) / 1000;
                    info.mSkinToneMin = Math.min(info.mSkinToneMin, luma);
                    info.mSkinToneMax = Math.max(info.mSkinToneMax, luma);
                }
            }
        }
        return info;
    }

    public FaceInfo processImage(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + path);
        }
        return processImage(bitmap);
    }

    /**
     * The image holds JPEG data.
     */
    public FaceInfo processImage(Image image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer().duplicate();
        buffer.position(0);
        byte[] jpeg = new byte[buffer.remaining()];
        buffer.get(jpeg);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return bitmap == null ? new FaceInfo() : processImage(bitmap);
    }
}
