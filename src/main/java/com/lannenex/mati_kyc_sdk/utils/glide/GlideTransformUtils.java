package com.lannenex.mati_kyc_sdk.utils.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

final class GlideTransformUtils {

    private GlideTransformUtils() {
    }

    /**
     * Scales the bitmap to cover outWidth x outHeight and crops the overflow so that the point at
     * (pivotX, pivotY), given as fractions of the source, stays where it is in the result; 0.5
     * and 0.5 is a centre crop.
     */
    static Bitmap cropToFit(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight, float pivotX, float pivotY) {
        // Same size: the input is returned as is and no pool bitmap is taken.
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            return toTransform;
        }
        // The larger factor makes both sides cover the output. Example: 400x200 into 100x100 gives
        // max(0.25, 0.5) = 0.5, so 200x100.
        float scale = Math.max((float) outWidth / toTransform.getWidth(), (float) outHeight / toTransform.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Shifts the overflow by the pivot fraction. Continuing the example, x moves by (100 -
        // 200) * 0.5 = -50, and y moves by 0.
        matrix.postTranslate((outWidth - toTransform.getWidth() * scale) * pivotX,
                (outHeight - toTransform.getHeight() * scale) * pivotY);

        // getConfig() can be null, so fall back to ARGB_8888.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(outWidth, outHeight, config);
        // A pooled bitmap keeps its previous alpha flag, so copy the source's.
        result.setHasAlpha(toTransform.hasAlpha());
        new Canvas(result).drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
