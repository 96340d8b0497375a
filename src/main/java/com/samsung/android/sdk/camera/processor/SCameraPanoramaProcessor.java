package com.samsung.android.sdk.camera.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

/**
 * Stitches the preview frames fed to the input surface between start() and stop() into one
 * panorama.
 */
public abstract class SCameraPanoramaProcessor extends SCameraProcessor {

    protected SCameraPanoramaProcessor(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
    }

    /**
     * Feed preview frames here. Only frames arriving between start() and stop() are stitched.
     */
    public abstract Surface getInputSurface();

    public abstract void start();

    /**
     * Ends capturing; the panorama then comes to onProcessCompleted, or onError.
     */
    public abstract void stop();

    /**
     * Ends capturing like stop(), but is a separate call from it.
     */
    public abstract void cancel();

    /**
     * Set this before start() so progress events are not missed.
     */
    public abstract void setEventCallback(EventCallback callback, Handler handler);

    public abstract static class EventCallback {
        public abstract void onProcessCompleted(Image result);

        public abstract void onError(int code);

        /**
         * The progress callbacks below have empty bodies, so a callback overrides only the ones it
         * needs. Only onProcessCompleted and onError must be written.
         */
        public void onRectChanged(int x, int y) {
        }

        public void onStitchingProgressed(int progress) {
        }

        public void onDirectionChanged(int direction) {
        }

        public void onLivePreviewDataStitched(Bitmap data) {
        }

        public void onMaxFramesCaptured() {
        }

        public void onMovingTooFast() {
        }
    }
}
