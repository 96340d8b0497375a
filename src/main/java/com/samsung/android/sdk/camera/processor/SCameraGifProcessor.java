package com.samsung.android.sdk.camera.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Size;

import java.util.List;

/**
 * Makes an animated GIF of bitmaps of STILL_SIZE.
 */
public abstract class SCameraGifProcessor extends SCameraProcessor {
    /**
     * Time each frame is shown, in milliseconds (10 to 60000).
     */
    public static final SCameraProcessorParameter.Key<Integer> GIF_FRAME_DURATION =
            new SCameraProcessorParameter.Key<>("gif-frame-duration", Integer.class);

    /**
     * supportedSizes goes to SCameraProcessor, which keeps it largest area first.
     */
    protected SCameraGifProcessor(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
    }

    /**
     * Sends the frames, ARGB_8888 bitmaps of STILL_SIZE; the GIF comes to the event callback.
     */
    public abstract void requestMultiProcess(List<Bitmap> data);

    /**
     * The handler's thread receives onProcessCompleted and onError.
     */
    public abstract void setEventCallback(EventCallback callback, Handler handler);

    public abstract static class EventCallback {
        /**
         * result holds the whole encoded GIF file as bytes, not separate frames.
         */
        public abstract void onProcessCompleted(byte[] result);

        public abstract void onError(int code);
    }
}
