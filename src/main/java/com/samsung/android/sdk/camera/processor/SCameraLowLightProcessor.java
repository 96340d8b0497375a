package com.samsung.android.sdk.camera.processor;

import android.content.Context;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import java.util.List;

/**
 * Makes one low-noise image from several frames shot in low light.
 */
public abstract class SCameraLowLightProcessor extends SCameraProcessor {

    /**
     * supportedSizes goes to SCameraProcessor unchanged.
     */
    protected SCameraLowLightProcessor(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
    }

    /**
     * Sends one batch of images of STILL_SIZE and STILL_INPUT_FORMAT; their number must lie in
     * MULTI_INPUT_COUNT_RANGE. The result comes to the event callback.
     */
    public abstract void requestMultiProcess(List<Image> data);

    /**
     * The handler's thread receives the merged result or the error for each batch.
     */
    public abstract void setEventCallback(EventCallback callback, Handler handler);

    public abstract static class EventCallback {
        public abstract void onProcessCompleted(Image result);

        public abstract void onError(int code);
    }
}
