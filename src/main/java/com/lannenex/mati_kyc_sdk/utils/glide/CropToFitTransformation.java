/*
 * Glide bitmap transformation that crops an image to the requested output size around a pivot
 * point, passing the work to GlideTransformUtils.cropToFit. Equality, hash and disk cache key all
 * come from the two pivot values, so Glide reuses a cached result only when the pivots match.
 */
package com.lannenex.mati_kyc_sdk.utils.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CropToFitTransformation extends BitmapTransformation {

    private static final int VERSION = 1;
    private static final String ID =
            "jp.wasabeef.glide.transformations.CropToFitTransformation." + VERSION;

    private float pivotX;
    private float pivotY;

    public CropToFitTransformation(float pivotX, float pivotY) {
        super();
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return GlideTransformUtils.cropToFit(pool, toTransform, outWidth, outHeight, pivotX, pivotY);
    }

    @Override
    public String toString() {
        return "CropToFitTransformation(pivotX=" + pivotX + ", pivotY=" + pivotY + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CropToFitTransformation) {
            CropToFitTransformation other = (CropToFitTransformation) o;
            return other.pivotX == pivotX && other.pivotY == pivotY;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each pivot is scaled by ten and truncated, e.g. pivots 0.5 and 0.5 add 5 + 5. Instances
        // that are equal under equals always hash alike.
        return -178219909 + (int) (pivotX * 10) + (int) (pivotY * 10);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key joins the identifier, which includes VERSION, with both pivots as strings.
        // Changing VERSION therefore makes new keys that no longer match earlier cache entries.
        messageDigest.update((ID + String.valueOf(pivotX) + String.valueOf(pivotY)).getBytes(CHARSET));
    }
}
