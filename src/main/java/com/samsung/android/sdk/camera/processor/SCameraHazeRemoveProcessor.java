package com.samsung.android.sdk.camera.processor;

import android.content.Context;
import android.media.Image;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

/**
 * Removes haze from a still image, or from the preview stream fed to the input surface, drawing
 * the result to the output surface.
 */
public abstract class SCameraHazeRemoveProcessor extends SCameraProcessor {

    protected SCameraHazeRemoveProcessor(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
    }

    /**
     * Preview frames drawn to this surface are processed only between startStreamProcessing() and
     * stopStreamProcessing().
     */
    public abstract Surface getInputSurface();

    /**
     * The surface must have STREAM_SIZE.
     */
    public abstract void setOutputSurface(Surface output);

    /**
     * Set the output surface first, because the processed stream is drawn there.
     */
    public abstract void startStreamProcessing();

    public abstract void stopStreamProcessing();

    /**
     * Processes one image of STILL_SIZE and STILL_INPUT_FORMAT; the result comes to the event
     * callback.
     */
    public abstract void requestProcess(Image data);

    /**
     * Still results and errors come to this callback on the handler's thread. Stream output goes
     * to the surface instead.
     */
    public abstract void setEventCallback(EventCallback callback, Handler handler);

    public abstract static class EventCallback {
        /**
         * The result has the still's size. Release it when done.
         */
        public abstract void onProcessCompleted(Image result);

        public abstract void onError(int code);
    }
}
