package com.samsung.android.sdk.camera.processor;

import android.content.Context;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import java.util.List;

/**
 * Makes an image with a shallow depth of field from frames focused at different distances.
 */
public abstract class SCameraDepthOfFieldProcessor extends SCameraProcessor {

    protected SCameraDepthOfFieldProcessor(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
    }

    /**
     * Sends one batch of images of STILL_SIZE and STILL_INPUT_FORMAT; their number must lie in
     * MULTI_INPUT_COUNT_RANGE. The result comes to the event callback.
     */
    public abstract void requestMultiProcess(List<Image> data);

    /**
     * The handler's thread receives the callback's events for the following requests.
     */
    public abstract void setEventCallback(EventCallback callback, Handler handler);

    /**
     * onProcessCompleted and onError are abstract, so every callback must handle both the result
     * and the failure.
     */
    public abstract static class EventCallback {
        /**
         * info is the status the processing reports along with the image.
         */
        public abstract void onProcessCompleted(Image result, int info);

        public abstract void onError(int code);
    }
}
