/*
 * Turns raw sensor data into DNG output by wrapping the platform DngCreator, built from the
 * platform objects held inside an SCameraCharacteristics and an SCaptureResult. Each set method
 * forwards to the platform creator and returns this, so calls can be chained before a write
 * method. close, with finalize as a fallback, releases the platform creator.
 */
package com.samsung.android.sdk.camera;

import android.graphics.Bitmap;
import android.hardware.camera2.DngCreator;
import android.location.Location;
import android.media.Image;
import android.util.Log;
import android.util.Size;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class SDngCreator implements AutoCloseable {
    public static final int MAX_THUMBNAIL_DIMENSION = 256;
    private final DngCreator mCreator;

    /**
     * Null arguments are rejected before either wrapper is touched. A failure inside the platform
     * constructor is logged through Log.wtf and then rethrown unchanged.
     */
    public SDngCreator(SCameraCharacteristics characteristics, SCaptureResult metadata) {
        if (characteristics == null || metadata == null) {
            throw new IllegalArgumentException("Null argument to SDngCreator constructor");
        }
        try {
            this.mCreator = new DngCreator(characteristics.mProperties, metadata.mResults);
        } catch (Exception e) {
            Log.wtf("SEC_SDK/SDngCreator", "Fail to create SDngCreator.", e);
            throw e;
        }
    }

    public SDngCreator setOrientation(int orientation) {
        this.mCreator.setOrientation(orientation);
        return this;
    }

    public SDngCreator setThumbnail(Bitmap pixels) {
        this.mCreator.setThumbnail(pixels);
        return this;
    }

    public SDngCreator setThumbnail(Image pixels) {
        this.mCreator.setThumbnail(pixels);
        return this;
    }

    public SDngCreator setLocation(Location location) {
        this.mCreator.setLocation(location);
        return this;
    }

    public SDngCreator setDescription(String description) {
        this.mCreator.setDescription(description);
        return this;
    }

    public void writeInputStream(OutputStream dngOutput, Size size, InputStream pixels, long offset) throws IOException {
        this.mCreator.writeInputStream(dngOutput, size, pixels, offset);
    }

    public void writeByteBuffer(OutputStream dngOutput, Size size, ByteBuffer pixels, long offset) throws IOException {
        this.mCreator.writeByteBuffer(dngOutput, size, pixels, offset);
    }

    public void writeImage(OutputStream dngOutput, Image pixels) throws IOException {
        this.mCreator.writeImage(dngOutput, pixels);
    }

    public void close() {
        // mCreator can be null here because finalize may run on an instance whose constructor
        // threw before the field was set.
        if (this.mCreator != null) {
            this.mCreator.close();
        }
    }

    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }
}
