/*
 * Stand-in for the size a surface's native window reports (Surface.getDefaultSize(), what the camera SDK's NativeUtil
 * asks of a caller's surface), which Robolectric's legacy graphics leaves at 0x0: a SurfaceTexture's surface reports
 * the texture's default buffer size, an ImageReader's surface the reader's size. Nothing is rendered. Registered for
 * every test and the start in robolectric.properties; native graphics mode keeps Robolectric's own surfaces.
 */
package com.samsung.android.sdk.camera.stubs;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.ShadowSurfaceTexture;

public final class SurfaceSizes {
    private SurfaceSizes() {
    }

    @Implements(SurfaceTexture.class)
    public static class Texture extends ShadowSurfaceTexture {
        private final Point mSize = new Point(1, 1);

        @Implementation
        protected void nativeSetDefaultBufferSize(int width, int height) {
            mSize.set(width, height);
        }
    }

    @Implements(value = ImageReader.class, shadowPicker = Reader.Picker.class)
    public static class Reader extends ShadowImageReader {
        @RealObject
        private ImageReader mReader;

        @Implementation
        protected Surface nativeGetSurface() {
            Surface surface = super.nativeGetSurface();
            ((Window) Shadow.extract(surface)).mSize.set(mReader.getWidth(), mReader.getHeight());
            return surface;
        }

        public static final class Picker extends GraphicsShadowPicker<Object> {
            public Picker() {
                super(Reader.class, ShadowNativeImageReader.class);
            }
        }
    }

    @Implements(value = Surface.class, shadowPicker = Window.Picker.class)
    public static class Window extends ShadowSurface {
        private final Point mSize = new Point();

        @Implementation
        protected Point getDefaultSize() {
            SurfaceTexture texture = getSurfaceTexture();
            return new Point(texture == null ? mSize : ((Texture) Shadow.extract(texture)).mSize);
        }

        public static final class Picker extends GraphicsShadowPicker<Object> {
            public Picker() {
                super(Window.class, ShadowNativeSurface.class);
            }
        }
    }
}
