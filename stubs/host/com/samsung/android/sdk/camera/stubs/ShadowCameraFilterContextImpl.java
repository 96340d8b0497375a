/*
 * Stand-in for the device's filter library behind CameraFilterContextImpl's native methods: a plain context that
 * takes any effect and parameter and hands back the picture it is given (a copy of the bitmap, of the JPEG buffer, of
 * the file), as no effect is rebuilt here. Registered for every test and the start in robolectric.properties.
 */
package com.samsung.android.sdk.camera.stubs;

import android.graphics.Bitmap;

import com.samsung.android.sdk.camera.impl.filter.CameraFilterContextImpl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CameraFilterContextImpl.class)
public class ShadowCameraFilterContextImpl {

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(Object weakThiz) {
    }

    @Implementation
    protected boolean native_initialize() {
        return true;
    }

    @Implementation
    protected boolean native_setEffect_internal(int effectId) {
        return true;
    }

    @Implementation
    protected boolean native_setEffect_external(String effectId) {
        return true;
    }

    @Implementation
    protected boolean native_setEffect_parameter(String effectParam) {
        return true;
    }

    /**
     * A new bitmap: the caller recycles the one it passed.
     */
    @Implementation
    protected Object native_process_bitmap(Object bitmap) {
        Bitmap source = (Bitmap) bitmap;
        return source.copy(source.getConfig(), true);
    }

    @Implementation
    protected void native_process_file(String srcPath, String destPath) {
        try {
            Files.copy(Paths.get(srcPath), Paths.get(destPath), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * destBufferSize bytes of the source, from its position, in a new direct buffer.
     */
    @Implementation
    protected ByteBuffer native_process_image(Object srcBuffer, int destBufferSize) {
        ByteBuffer source = ((ByteBuffer) srcBuffer).duplicate();
        source.limit(source.position() + destBufferSize);
        ByteBuffer dest = ByteBuffer.allocateDirect(destBufferSize);
        dest.put(source);
        dest.position(0);
        return dest;
    }

    @Implementation
    protected boolean native_release() {
        return true;
    }

    /**
     * Version 1: sizes not aligned to 16 go through the bitmap path.
     */
    @Implementation
    protected int native_getVersion() {
        return 1;
    }
}
